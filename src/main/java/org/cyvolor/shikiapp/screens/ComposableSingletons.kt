/*
 * Holds reusable Compose content for club screens as lambdas stored in properties of nested
 * objects, so each lambda is built once when its object initializes rather than on each
 * recomposition. Plain lambdas fill title, icon and headline slots. Lambdas typed with a lazy item
 * scope receiver serve as item content for lazy lists, grids and staggered grids. Callers read
 * these properties directly; the properties keep no state and need no call order.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.VectorIcon

internal object ComposableSingletons {

    internal object ClubScreenKt {

        val clubTopBarTitle = @Composable {}
        /**
         * A null content description leaves this icon out of accessibility output, so it is
         * treated as decorative.
         */
        val commentsIcon = @Composable {
            Icon(
                painter = painterResource(
                    R.drawable.vector_comments
                ),
                contentDescription = null
            )

        }
        val bottomSheetIcon = @Composable {
            VectorIcon(
                R.drawable.vector_more
            )

        }

        /**
         * The LazyItemScope receiver lets this divider be passed straight as item content of a
         * lazy list.
         */
        val clubSeparator: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider()
        }
        val clubHeadline = @Composable {}

        val menuSeparator: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider()
        }
        val menuChipIcon = @Composable {
            VectorIcon(
                R.drawable.vector_keyboard_arrow_right
            )
        }
        val membersTitle = @Composable {
            Text(text = stringResource(R.string.text_members))
        }
        /**
         * Grid and staggered grid items use different receiver scopes, so the same padded loading
         * view is declared once per scope type.
         */
        val membersLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        val imagesLoadingItem: @Composable LazyStaggeredGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        val contentLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }




        val imagesTitle = @Composable {
            Text(text = stringResource(R.string.text_pictures))
        }



        //Clubs



        val clubsItemIcon = @Composable {
            Icon(
                painter = painterResource(
                    R.drawable.vector_clubs
                ),
                contentDescription = null
            )
        }
        val clubsTitle = @Composable {
            Text(text = stringResource(R.string.text_clubs))
        }

        /**
         * The leave and join headlines are paired with the close and check icons declared after
         * each of them.
         */
        val leaveClubHeadline = @Composable {

            Text(text = stringResource(R.string.text_leave_club))

        }
        val leaveClubIcon = @Composable {
            VectorIcon(
                R.drawable.vector_close
            )

        }
        val joinClubHeadline = @Composable {

            Text(text = stringResource(R.string.text_join_club))
        }
        val joinClubIcon = @Composable {
            VectorIcon(
                R.drawable.vector_check
            )

        }
        /**
         * Shows the same string resource as clubsTitle, so that text appears in both places.
         */
        val clubsItemHeadline = @Composable {
            Text(text = stringResource(R.string.text_clubs))
        }



    }

}
