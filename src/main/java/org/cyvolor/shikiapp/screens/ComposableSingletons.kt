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

/**
 * Holding these lambdas as object vals creates each one once, so callers get the same instance on
 * every recomposition and Compose can skip calls whose arguments did not change.
 */
internal object ComposableSingletons {

    internal object ClubScreenKt {

        /**
         * Empty content for a slot that must be filled but shows nothing.
         */
        val `emptyBlock129` = @Composable {}
        val commentsIcon = @Composable {
            // A null contentDescription makes accessibility services skip this icon, so the nearby
            // text has to carry the meaning.
            Icon(
                painter = painterResource(
                    R.drawable.vector_comments
                ),
                contentDescription = null
            )

        }
        val moreIcon = @Composable {
            VectorIcon(
                R.drawable.vector_more
            )

        }

        /**
         * The LazyItemScope receiver means this can only be used as item content inside a lazy
         * list.
         */
        val `itemDivider172`: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider()
        }
        val `emptyBlock153` = @Composable                     {}

        val `itemDivider180`: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider()
        }
        val arrowIcon = @Composable {
            VectorIcon(
                R.drawable.vector_keyboard_arrow_right
            )
        }
        val membersText = @Composable {
            // stringResource resolves against the current configuration, so the label follows a
            // locale change on recomposition.
            Text(text = stringResource(R.string.text_members))
        }
        /**
         * The LazyGridItemScope receiver restricts this to lazy grid item content.
         */
        val gridLoading381: @Composable LazyGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        val `staggeredLoading`: @Composable LazyStaggeredGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        val `gridLoading`: @Composable LazyGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }




        val picturesText = @Composable {
            Text(text = stringResource(R.string.text_pictures))
        }



        //Clubs



        val clubsIcon = @Composable {
            Icon(
                painter = painterResource(
                    R.drawable.vector_clubs
                ),
                contentDescription = null
            )
        }
        val clubsText490 = @Composable {
            Text(text = stringResource(R.string.text_clubs))
        }

        val leaveClubText = @Composable {

            Text(text = stringResource(R.string.text_leave_club))

        }
        val closeIcon = @Composable {
            VectorIcon(
                R.drawable.vector_close
            )

        }
        val joinClubText = @Composable {

            Text(text = stringResource(R.string.text_join_club))
        }
        val checkIcon = @Composable {
            VectorIcon(
                R.drawable.vector_check
            )

        }
        val `clubsText` = @Composable {
            Text(text = stringResource(R.string.text_clubs))
        }



    }

}
