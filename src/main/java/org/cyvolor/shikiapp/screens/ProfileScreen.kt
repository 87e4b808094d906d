/*
 * Chooses between the signed-in profile and a sign-in button. A UserViewModel built without an id
 * stands for the own profile. If it holds anything other than Success(null), UserPage draws it
 * with no back action. Otherwise a centered button opens the site's authorization page in a
 * browser.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.*
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.baseUrl
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.viewModels.CLIENT_ID
import org.cyvolor.shikiapp.models.viewModels.UserViewModel

/** The signed-in user's page, or the sign-in button that opens the site's authorization page. */
@Composable
fun ProfileScreen(onNavigate: (Any) -> Unit) {
    val model = viewModel<UserViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Loading, an error and a loaded user all go to UserPage; only Success(null), meaning signed
    // out or not yet loaded, shows the button. A null back puts UserPage in own-profile mode.
    if (response != Response.Success(null)) return UserPage(model, onNavigate, null)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val url = "${baseUrl}oauth/authorize?client_id=$CLIENT_ID&redirect_uri=app://login&response_type=code"
        Button({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) {
            Text(stringResource(R.string.text_sign_in))
        }
    }
}
