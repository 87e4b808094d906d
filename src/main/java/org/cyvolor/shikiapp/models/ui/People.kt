package org.cyvolor.shikiapp.models.ui

import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.utils.CommentContent

/** A character's or person's page; [lists] maps a title's string id to its non-empty list. */
class People(val names: List<String>, val poster: String?, val description: List<CommentContent>, val lists: Map<Int, List<BasicContent>>)
