package org.cyvolor.shikiapp.screens

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.models.viewModels.CharacterViewModel

@Composable
fun CharacterScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = PeopleScreen(viewModel<CharacterViewModel>(), onNavigate, back)
