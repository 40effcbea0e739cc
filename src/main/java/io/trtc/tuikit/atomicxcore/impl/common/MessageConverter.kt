/*
 * Converts IM SDK messages, member records and user records into the kit's own MessageInfo,
 * payload, GroupMember and UserProfile models. toMessageInfo fills the common fields and then
 * hands the message to toPayload, which branches on the numeric element type and reads the
 * matching element. The media branches call resolveLocalMediaPath to find a cached file and
 * readFirstStringGetter to read URLs by reflection. Group tips go through toGroupMember, and
 * revoked messages go through toUserProfile for the revoker. The object keeps no state of its own;
 * the mute tip reads the logged-in user from LoginStore, and media lookups read the app files
 * directory through IMContext.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.common.IMContext
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMUserInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FaceMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MergedMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageSenderInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.StreamMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TipsMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload
import java.io.File
import org.json.JSONObject

internal object MessageConverter {
    /**
     * Builds one MessageInfo and keeps the SDK object in rawMessage. Revoke details and quote info
     * are assigned after the constructor, so they stay at their defaults unless the branches below
     * set them.
     */
    @JvmStatic
    fun toMessageInfo(imMessage: V2TIMMessage): MessageInfo {
        // A missing sender ID becomes an empty string; the other sender fields pass through as
        // given, possibly null.
        val sender = MessageSenderInfo(
            userID = imMessage.sender ?: "",
            faceURL = imMessage.faceUrl,
            nickName = imMessage.nickName,
            friendRemark = imMessage.friendRemark,
            nameCard = imMessage.nameCard
        )
        // Risk content takes precedence over the SDK status, so a flagged message reports
        // VIOLATION even if its numeric status is 2, which maps to SEND_SUCCESS.
        val status = when {
            imMessage.hasRiskContent() -> MessageStatus.VIOLATION
            else -> imMessage.status.toMessageStatus()
        }
        // to is the peer user ID for one-to-one messages and the group ID for group messages; with
        // neither set it is empty.
        val conversationID = when {
            !imMessage.userID.isNullOrEmpty() -> imMessage.userID ?: ""
            !imMessage.groupID.isNullOrEmpty() -> imMessage.groupID ?: ""
            else -> ""
        }
        // Group is checked before C2C, and a message with neither ID is UNKNOWN.
        val conversationType = when {
            !imMessage.groupID.isNullOrEmpty() -> ConversationType.GROUP
            !imMessage.userID.isNullOrEmpty() -> ConversationType.C2C
            else -> ConversationType.UNKNOWN
        }
        // Null when the element type has no branch or the expected element is absent.
        val payload = toPayload(imMessage)

        val info = MessageInfo(
            msgID = imMessage.msgID ?: "",
            status = status,
            timestamp = imMessage.timestamp,
            sequence = imMessage.seq,
            from = sender,
            to = conversationID,
            isSentBySelf = imMessage.isSelf,
            conversationType = conversationType,
            messageType = imMessage.elemType.toMessageType(),
            messagePayload = payload,
            atUserList = imMessage.groupAtUserList,
            needReadReceipt = imMessage.isNeedReadReceipt,
            isExtensionEnabled = imMessage.isSupportMessageExtension,
            rawMessage = imMessage
        )
        // The SDK revoker is used only when it carries a non-empty userID; otherwise the original
        // sender's ID, nickname and face URL are used as the revoker profile.
        if (status == MessageStatus.REVOKED) {
            val revokerInfo = if (!imMessage.revokerInfo?.userID.isNullOrEmpty()) {
                imMessage.revokerInfo
            } else {
                null
            }
            val revoker = if (revokerInfo != null) {
                toUserProfile(revokerInfo)
            } else {
                UserProfile(
                    userID = imMessage.sender ?: "",
                    nickname = imMessage.nickName,
                    avatarURL = imMessage.faceUrl
                )
            }
            info.revokeReason = imMessage.revokeReason
            info.revokerInfo = revoker
        }
        // quoteInfo is set only when the quoted msgID is non-empty; a quote with a null or empty
        // ID leaves it null.
        info.quoteInfo = imMessage.messageQuoteInfo?.let { quote ->
            quote.msgID?.takeIf { it.isNotEmpty() }?.let { msgID ->
                MessageQuoteInfo(
                    msgID = msgID,
                    timestamp = quote.messageTime,
                    sequence = quote.messageSequence
                )
            }
        }
        return info
    }

    /**
     * Maps the SDK's numeric status 1 to 6 onto MessageStatus; any other value, including 0,
     * becomes INIT.
     */
    private fun Int.toMessageStatus(): MessageStatus = when (this) {
        1 -> MessageStatus.SENDING
        2 -> MessageStatus.SEND_SUCCESS
        3 -> MessageStatus.SEND_FAIL
        4 -> MessageStatus.DELETED
        5 -> MessageStatus.LOCAL_IMPORTED
        6 -> MessageStatus.REVOKED
        else -> MessageStatus.INIT
    }

    /**
     * Element codes 1 to 6 and 8 to 11 map to message types; 7 and any unlisted code fall to
     * UNKNOWN, for which toPayload also returns null.
     */
    private fun Int.toMessageType(): MessageType = when (this) {
        1 -> MessageType.TEXT
        2 -> MessageType.CUSTOM
        3 -> MessageType.IMAGE
        4 -> MessageType.AUDIO
        5 -> MessageType.VIDEO
        6 -> MessageType.FILE
        8 -> MessageType.FACE
        9 -> MessageType.TIPS
        10 -> MessageType.MERGED
        11 -> MessageType.STREAM
        else ->  MessageType.UNKNOWN
    }

    @Suppress("SwitchIntDef")
    private fun toPayload(imMessage: V2TIMMessage): MessagePayload? {
        return when (imMessage.elemType) {
            1 -> {
                val text = imMessage.textElem?.text ?: ""
                val payload = TextMessagePayload(text)
                // Translation results are read from the message's local custom data as JSON: a
                // text_translation object of language-to-text entries and an optional
                // text_translation_language string.
                val localCustomData = imMessage.localCustomData
                if (localCustomData != null) {
                    // Malformed JSON is swallowed, leaving the payload with only its text.
                    try {
                        val json = JSONObject(localCustomData)
                        val textTranslationObj = json.optJSONObject("text_translation")
                        // Each value is read with optString, so a non-string value is stored in
                        // its string form; for example, {"en":"hi","fr":1} gives en→hi and fr→1.
                        if (textTranslationObj != null && textTranslationObj.length() > 0) {
                            val translateMap = mutableMapOf<String, String>()
                            val keys = textTranslationObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = textTranslationObj.optString(key, "")
                                translateMap[key] = value
                            }
                            payload.translatedText = translateMap
                        }
                        val originalLang = json.optString("text_translation_language", "")
                        if (originalLang.isNotEmpty()) {
                            payload.translateLanguage = originalLang
                        }
                    } catch (_: Exception) {
                    }
                }
                payload
            }

            2 -> {
                val element = imMessage.customElem ?: return null
                // Raw bytes are decoded with the platform default charset; null data gives an
                // empty string.
                val data = element.data?.let { String(it) } ?: ""
                val desc = element.description
                val ext = element.extension
                CustomMessagePayload(
                    customData = data,
                    description = desc,
                    extensionInfo = ext
                )
            }

            3 -> {
                val element = imMessage.imageElem ?: return null
                val payload = ImageMessagePayload()
                // Each entry in the image list fills one of the original, thumbnail or large
                // slots. Size and dimensions are kept only for the original, and an entry of any
                // other type is looked up but then discarded.
                for (image in element.imageList) {
                    var existLocal = false

                    // image types: 0 original, 1 thumbnail, 2 large
                    val prefix = when (image.type) {
                        0 -> "origin_"
                        1 -> "thumb_"
                        2 -> "large_"
                        else -> ""
                    }
                    // The prefix starts the cache file name. For example, type 1 with uuid abc
                    // checks <files>/atomicx_core_data/image/thumb_abc when the element path is
                    // not an existing file.
                    val filePath = resolveLocalMediaPath(
                        MessageType.IMAGE, element.path, image.uuid, prefix
                    ) { exists -> existLocal = exists }
                    // A path is stored only when the file exists, so a missing cache leaves the
                    // path property untouched while the URL is still set.
                    if (image.type == 0) {
                        payload.originalImageURL = image.url
                        if (existLocal) payload.originalImagePath = filePath
                        payload.originalImageSize = image.size
                        payload.originalImageWidth = image.width
                        payload.originalImageHeight = image.height
                    } else if (image.type == 1) {
                        payload.thumbImageURL = image.url
                        if (existLocal) payload.thumbImagePath = filePath
                    } else if (image.type == 2) {
                        payload.largeImageURL = image.url
                        if (existLocal) payload.largeImagePath = filePath
                    }
                }
                payload
            }

            4 -> {
                val e = imMessage.soundElem ?: return null
                // Getter names are tried by reflection in order, getUrl then getURL, and the first
                // non-empty result wins.
                val payload = AudioMessagePayload(
                    audioURL = readFirstStringGetter(e, "getUrl", "getURL"),
                    audioSize = e.dataSize,
                    audioDuration = e.duration,
                )
                var existLocal = false
                // Audio passes no extra, so the cache candidate is
                // <files>/atomicx_core_data/voice/<uuid> with no extension.
                val filePath = resolveLocalMediaPath(MessageType.AUDIO, e.path, e.uuid, null) { exists ->
                    existLocal = exists
                }
                if (existLocal) payload.audioPath = filePath

                // Speech-to-text text is read from local custom data under voice_to_text; empty or
                // unparsable data leaves asrText unset.
                val localCustomData = imMessage.localCustomData
                if (localCustomData != null) {
                    try {
                        val json = JSONObject(localCustomData)
                        val voiceText = json.optString("voice_to_text", "")
                        if (voiceText.isNotEmpty()) payload.asrText = voiceText
                    } catch (_: Exception) {
                    }
                }
                payload
            }

            5 -> {
                val e = imMessage.videoElem ?: return null
                val payload = VideoMessagePayload(
                    videoDuration = e.duration,
                    videoSnapshotWidth = e.snapshotWidth,
                    videoSnapshotHeight = e.snapshotHeight,
                    videoSize = e.videoSize,
                    videoType = readFirstStringGetter(e, "getVideoType", "getType"),
                    videoURL = readFirstStringGetter(e, "getVideoUrl", "getVideoURL", "getUrl", "getURL"),
                    videoSnapshotURL = readFirstStringGetter(e, "getSnapshotUrl", "getSnapshotURL"),
                )
                // The snapshot and the video are resolved separately, each with its own UUID, and
                // each path is stored only if its own file exists.
                var snapshotExists = false
                val snapshotPath = resolveLocalMediaPath(
                    MessageType.VIDEO, e.snapshotPath, e.snapshotUUID, null
                ) { exists -> snapshotExists = exists }
                if (snapshotExists) payload.videoSnapshotPath = snapshotPath

                var videoExists = false
                val filePath = resolveLocalMediaPath(MessageType.VIDEO, e.videoPath, e.videoUUID, null) { exists ->
                    videoExists = exists
                }
                if (videoExists) payload.videoPath = filePath
                payload
            }

            6 -> {
                val e = imMessage.fileElem ?: return null
                val payload = FileMessagePayload(
                    fileURL = readFirstStringGetter(e, "getUrl", "getURL"),
                    fileName = e.fileName,
                    fileSize = e.fileSize
                )
                var existLocal = false
                // The file name is passed as extra and appended directly after the uuid with no
                // separator; for example, uuid u1 and name a.pdf give .../file/u1a.pdf.
                val localFilePath = resolveLocalMediaPath(
                    MessageType.FILE, e.path, e.uuid, e.fileName
                ) { exists -> existLocal = exists }
                if (existLocal) payload.filePath = localFilePath
                payload
            }

            8 -> {
                val element = imMessage.faceElem ?: return null
                FaceMessagePayload(
                    faceIndex = element.index,
                    faceData = element.data?.let { String(it) }
                )
            }

            9 -> {
                val tips = imMessage.groupTipsElem ?: return null
                val type = tips.type
                // Only the listed tip types produce a payload; any other type, such as 9, makes
                // the whole payload null rather than an Unknown tip.
                if (type !in listOf(1, 2, 3, 4, 5, 6, 7, 8, 10, 11)) {
                    return null
                }

                // The operator is converted for every tip type, and a null memberList becomes an
                // empty list.
                val operateMember = toGroupMember(tips.opMember)
                val members = tips.memberList?.map { toGroupMember(it) } ?: emptyList()
                val tipsList: List<GroupTipsInfo> = when (type) {
                    1 -> {
                        // When the join tip lists no members, the operator is treated as the one
                        // who joined and gets a single JoinGroup entry; otherwise each listed
                        // member gets one entry.
                        val members = members.takeIf { it.isNotEmpty() } ?: listOf(operateMember)
                        members.map { m -> GroupTipsInfo.JoinGroup(m) }
                    }

                    3 ->
                        listOf(GroupTipsInfo.QuitGroup(operateMember))

                    2 ->
                        listOf(GroupTipsInfo.InviteToGroup(operateMember, members))

                    4 ->
                        listOf(GroupTipsInfo.KickedFromGroup(operateMember, members))

                    5 ->
                        listOf(GroupTipsInfo.SetGroupAdmin(operateMember, members))

                    6 ->
                        listOf(GroupTipsInfo.CancelGroupAdmin(operateMember, members))

                    // group info changed
                    7 -> {
                        // One tip can carry several changes, and each becomes its own entry. Name
                        // and introduction changes with empty values are dropped, while
                        // notification, avatar and owner changes keep empty strings. Change types
                        // not handled here add nothing, so the resulting list may be empty.
                        val elems = mutableListOf<GroupTipsInfo>()
                        tips.groupChangeInfoList?.forEach { info ->
                            when (info.type) {
                                1 -> {
                                    info.value?.takeIf { it.isNotEmpty() }?.let {
                                        elems.add(GroupTipsInfo.ChangeGroupName(operateMember, it))
                                    }
                                }

                                2 -> {
                                    info.value?.takeIf { it.isNotEmpty() }?.let {
                                        elems.add(
                                            GroupTipsInfo.ChangeGroupIntroduction(
                                                operateMember, it
                                            )
                                        )
                                    }
                                }

                                3 -> {
                                    elems.add(
                                        GroupTipsInfo.ChangeGroupNotification(
                                            operateMember, info.value.orEmpty()
                                        )
                                    )
                                }

                                4 -> {
                                    elems.add(
                                        GroupTipsInfo.ChangeGroupAvatar(
                                            operateMember, info.value.orEmpty()
                                        )
                                    )
                                }

                                5 -> {
                                    elems.add(
                                        GroupTipsInfo.ChangeGroupOwner(
                                            operateMember, info.value.orEmpty()
                                        )
                                    )
                                }

                                8 -> {
                                    elems.add(
                                        GroupTipsInfo.ChangeGroupMuteAll(
                                            operateMember, info.boolValue
                                        )
                                    )
                                }

                                11 -> {
                                    // Join option: 0 is FORBID, 1 is AUTH, and any other value
                                    // falls back to ANY.
                                    val option = when (info.intValue) {
                                        0 -> GroupJoinOption.FORBID
                                        1 -> GroupJoinOption.AUTH
                                        else -> GroupJoinOption.ANY
                                    }
                                    elems.add(
                                        GroupTipsInfo.ChangeJoinGroupApproval(
                                            operateMember, option
                                        )
                                    )
                                }

                                12 -> {
                                    // Parsing of the invite option is delegated to
                                    // GroupInviteOption.parse.
                                    val option = GroupInviteOption.parse(info.intValue)
                                    elems.add(
                                        GroupTipsInfo.ChangeInviteToGroupApproval(
                                            operateMember, option
                                        )
                                    )
                                }
                            }
                        }
                        elems
                    }

                    // member info changed (mute)
                    8 -> {
                        // Only the first member change entry is used; a null or empty list yields
                        // a single Unknown tip.
                        val changeInfo = tips.memberChangeInfoList?.takeIf { it.isNotEmpty() }?.first()
                        if (changeInfo == null) {
                            listOf(GroupTipsInfo.Unknown)
                        } else {
                            val muteTime = changeInfo.muteTime
                            val memberChangeInfoList = changeInfo.userID
                            // isSelfMuted compares the changed user's ID with the logged-in user's
                            // ID from LoginStore. With no logged-in user it is true only if the
                            // changed ID is also null.
                            val isSelf = memberChangeInfoList == LoginStore.shared.loginState.loginUserInfo.value?.userID
                            // Muted members are taken from the converted member list by ID. If
                            // none match, a single placeholder member is built whose nickname is
                            // the raw member's name card, else its nickname, else its user ID,
                            // else empty.
                            val muteUserList = members.filter { it.userID == memberChangeInfoList }.ifEmpty {
                                listOf(GroupMember(
                                        userID = memberChangeInfoList ?: "",
                                        nickname = memberChangeInfoList?.let { id ->
                                            tips.memberList?.find { it.userID == id }
                                        }?.let { v2Member ->
                                                v2Member.nameCard.orEmpty().ifEmpty {
                                                    v2Member.nickName.orEmpty().ifEmpty {
                                                        v2Member.userID.orEmpty()
                                                    }
                                                }
                                            } ?: ""
                                    ))
                            }
                            // The SDK's mute time is widened to Long unchanged.
                            listOf(
                                GroupTipsInfo.MuteGroupMember(
                                    opUser = operateMember,
                                    isSelfMuted = isSelf,
                                    mutedGroupMembers = muteUserList,
                                    muteTime = muteTime.toLong(),
                                )
                            )
                        }
                    }

                    10 ->
                        listOf(GroupTipsInfo.PinGroupMessage(operateMember))

                    11 ->
                        listOf(GroupTipsInfo.UnpinGroupMessage(operateMember))

                    else -> listOf(GroupTipsInfo.Unknown)
                }
                TipsMessagePayload(tipsList)
            }

            10 -> {
                // A null title becomes an empty string; the abstract list passes through as given.
                val element = imMessage.mergerElem ?: return null
                MergedMessagePayload(
                    title = element.title ?: "",
                    abstractList = element.abstractList
                )
            }

            11 -> {
                // Null markdown or data become empty strings, and the data bytes are decoded with
                // the default charset.
                val stream = imMessage.streamElem ?: return null
                StreamMessagePayload(
                    markdown = stream.markdown.orEmpty(),
                    data = stream.data?.let { String(it) } ?: "",
                    isStreamEnded = stream.isStreamEnded
                )
            }

            else -> null
        }
    }

    /**
     * Returns the element's own path when it names an existing regular file. Otherwise it builds a
     * candidate under the app files directory's atomicx_core_data folder and returns that
     * candidate whether or not it exists. The callback is invoked exactly once with the existence
     * result, and callers use it to decide whether to store the path.
     */
    fun resolveLocalMediaPath(
        messageType: MessageType,
        path: String?,
        uuid: String?,
        extra: String?,
        isLocalExistRef: (Boolean) -> Unit
    ): String {
        val baseDir = IMContext.getInstance().applicationContext?.filesDir?.absolutePath + "/atomicx_core_data"
        // Each media type gets its own subfolder (image, video, voice or file), and any other type
        // uses file.
        val type = when (messageType) {
            MessageType.IMAGE -> "$baseDir/image/"
            MessageType.VIDEO -> "$baseDir/video/"
            MessageType.AUDIO -> "$baseDir/voice/"
            MessageType.FILE -> "$baseDir/file/"
            else -> "$baseDir/file/"
        }

        val safePath = path.orEmpty()
        var exists = safePath.isNotEmpty() && File(safePath).exists() && File(safePath).isFile
        val targetPath = if (!exists) {
            // The name layout differs by type: images put extra before the uuid, video and audio
            // append extra after a dot as an extension, and files append extra right after the
            // uuid. For example, VIDEO with uuid v1 and extra mp4 gives .../video/v1.mp4. Other
            // types get an empty candidate, which reports as not existing.
            val combined = when (messageType) {
                MessageType.IMAGE -> (type + (extra ?: "") + (uuid ?: ""))
                MessageType.VIDEO, MessageType.AUDIO -> (type + (uuid ?: "") + (extra?.let { ".$it" } ?: ""))
                MessageType.FILE -> (type + (uuid ?: "") + (extra ?: ""))
                else -> ""
            }
            // exists is recomputed on the candidate, so the callback reports the candidate's
            // state, not the element path's.
            exists = File(combined).exists() && File(combined).isFile
            combined
        } else {
            safePath
        }
        isLocalExistRef(exists)
        return targetPath
    }

    /**
     * Calls each named public no-argument getter by reflection in the given order and returns the
     * first non-empty String. A missing method, a thrown exception or a non-String result is
     * skipped, and null is returned when no getter yields text.
     */
    fun readFirstStringGetter(
        elem: V2TIMElem,
        vararg names: String
    ): String? {
        for (name in names) {
            val value = runCatching {
                val method = elem.javaClass.getMethod(name)
                method.invoke(elem) as? String
            }.getOrNull()
            if (!value.isNullOrEmpty()) return value
        }
        return null
    }

    /**
     * Only full member info carries a role, friend remark and mute end time. Plain member info is
     * given the MEMBER role and leaves those fields at their defaults.
     */
    internal fun toGroupMember(v2Member: V2TIMGroupMemberInfo): GroupMember {
        val member = GroupMember(
            userID = v2Member.userID,
            nickname = v2Member.nickName,
            nameCard = v2Member.nameCard,
            avatarURL = v2Member.faceUrl
        )
        when (v2Member) {
            is V2TIMGroupMemberFullInfo -> {
                member.role = GroupMemberRole.parse(v2Member.role)
                member.friendRemark = v2Member.friendRemark
                member.muteUntil = v2Member.muteUntil
            }
            else -> member.role = GroupMemberRole.MEMBER
        }
        return member
    }

    /**
     * Copies the ID, nickname, face URL and birthday; a null user ID becomes an empty string.
     */
    fun toUserProfile(v2UserInfo: V2TIMUserInfo): UserProfile {
        val userProfile = UserProfile(
            userID = v2UserInfo.userID ?: "",
            nickname = v2UserInfo.nickName,
            avatarURL = v2UserInfo.faceUrl,
        )
        userProfile.birthday = v2UserInfo.birthday
        return userProfile
    }
}
