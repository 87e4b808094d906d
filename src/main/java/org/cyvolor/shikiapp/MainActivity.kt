/*
 * Sets the activity's Compose content: a Material theme wrapping Navigation, which is handed a
 * navigation controller.
 */
package org.cyvolor.shikiapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.navigation.compose.rememberNavController
import org.cyvolor.shikiapp.utils.navigation.Navigation

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // rememberNavController keeps the same controller across recompositions, so the
                // back stack is not reset when the content redraws.
                Navigation(rememberNavController())
            }
        }
    }
}
