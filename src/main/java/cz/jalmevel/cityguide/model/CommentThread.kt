/*
 * Groups a main Comment with the list of Comments reacting to it.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CommentThread (

	@Json(name="commentReactions")
	var commentReactions: List<Comment>?,

	@Json(name="main")
	var main: Comment?
)
