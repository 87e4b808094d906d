package org.cyvolor.shikiapp.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun CatalogScreen(onNavigate: (Any) -> Unit) = Text("CatalogScreen")
