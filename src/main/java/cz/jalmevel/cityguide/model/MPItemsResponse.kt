package cz.jalmevel.cityguide.model

/** A marketplace list: its items and what the list offers. */
class MPItemsResponse(val items: List<MPItem>?, val basicConf: BasicConf?, val filterConf: FilterConf?)

/** The answer to a change of an item (create, edit, delete, report): [errorCode] when refused. */
class MPItemResponse(val errorCode: String?, val item: MPItem?)

/** A comment on an item (parent.id) or a reply in a thread (parent.commentId, the thread's first comment). */
class MpCommentReq(val text: String?, val parent: Parent)

/** An item's discussion: its threads, each a comment with its replies. */
class MpCommentsRes(val errorCode: String?, val commentThreads: List<CommentThread>?)

/** A report of an item or a comment ([id]) as inappropriate. */
class MpReportReq(val id: Long, val value: MpReportVal)

class MpReportVal(val description: String)
