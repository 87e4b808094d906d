/*
 * Shows a manga page through the shared ContentScreen, with isAnime false.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.runtime.Composable

@Composable
fun MangaScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = ContentScreen(false, onNavigate, back)
