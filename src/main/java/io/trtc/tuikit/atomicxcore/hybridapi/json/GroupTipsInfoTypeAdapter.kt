/*
 * Converts GroupTipsInfo group-tip values to and from a JSON object whose "type" string names the
 * variant and whose other keys carry that variant's fields. Reading first buffers the whole object
 * as a JsonElement tree. It then dispatches on "type" and fills each variant through lenient
 * helpers that put defaults in place of missing or malformed members, options and scalars. Writing
 * emits "type" first, then each field, and hands nested members and member lists to the supplied
 * Gson through toJsonTree. The key names used in read and write must stay identical for values to
 * round-trip.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo
import java.io.IOException

/**
 * The given Gson deserializes nested GroupMember values and supplies the tree adapter. The adapter
 * keeps no mutable state beyond these references.
 */
class GroupTipsInfoTypeAdapter(private val gson: Gson) : TypeAdapter<GroupTipsInfo?>() {

    /**
     * Reads any JSON value into a tree for read and writes prebuilt trees for writeElement, so
     * both directions go through the same tree form.
     */
    private val jsonElementAdapter: TypeAdapter<JsonElement> = gson.getAdapter(JsonElement::class.java)

    /**
     * These are the discriminator values stored under "type". Read and write share the strings, so
     * changing one stops JSON already written with the old value from decoding to its variant.
     */
    companion object {
        private const val TYPE_FIELD = "type"
        private const val TYPE_JOIN_GROUP = "JoinGroup"
        private const val TYPE_INVITE_TO_GROUP = "InviteToGroup"
        private const val TYPE_QUIT_GROUP = "QuitGroup"
        private const val TYPE_KICKED_FROM_GROUP = "KickedFromGroup"
        private const val TYPE_SET_GROUP_ADMIN = "SetGroupAdmin"
        private const val TYPE_CANCEL_GROUP_ADMIN = "CancelGroupAdmin"
        private const val TYPE_CHANGE_GROUP_NAME = "ChangeGroupName"
        private const val TYPE_CHANGE_GROUP_AVATAR = "ChangeGroupAvatar"
        private const val TYPE_CHANGE_GROUP_NOTIFICATION = "ChangeGroupNotification"
        private const val TYPE_CHANGE_GROUP_INTRODUCTION = "ChangeGroupIntroduction"
        private const val TYPE_CHANGE_GROUP_OWNER = "ChangeGroupOwner"
        private const val TYPE_CHANGE_GROUP_MUTE_ALL = "ChangeGroupMuteAll"
        private const val TYPE_CHANGE_JOIN_GROUP_APPROVAL = "ChangeJoinGroupApproval"
        private const val TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL = "ChangeInviteToGroupApproval"
        private const val TYPE_MUTE_GROUP_MEMBER = "MuteGroupMember"
        private const val TYPE_PIN_GROUP_MESSAGE = "PinGroupMessage"
        private const val TYPE_UNPIN_GROUP_MESSAGE = "UnpinGroupMessage"
        private const val TYPE_UNKNOWN = "Unknown"
    }

    /**
     * Coerces the raw value to an int and returns the GroupInviteOption entry with that value.
     * Numbers, numeric strings and JSON primitives are accepted, and anything else, including a
     * missing key passed in as null, becomes 0. When no entry matches, FORBID is returned: a value
     * of 99 with no entry carrying 99 yields FORBID.
     */
    private fun parseGroupInviteOption(value: Any?): GroupInviteOption {
        val intVal = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: 0
            is JsonElement -> when {
                // read passes JsonElements from jsonObject.get, so this branch is the one that
                // handles JSON numbers and numeric strings in practice. A JSON object or array
                // falls through to 0.
                value.isJsonPrimitive -> value.asInt
                else -> 0
            }
            else -> 0
        }
        return GroupInviteOption.entries.find { it.value == intVal } ?: GroupInviteOption.FORBID
    }

    /**
     * Uses the same coercion and FORBID fallback as parseGroupInviteOption, but searches
     * GroupJoinOption entries instead.
     */
    private fun parseGroupJoinOption(value: Any?): GroupJoinOption {
        val intVal = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: 0
            is JsonElement -> when {
                value.isJsonPrimitive -> value.asInt
                else -> 0
            }
            else -> 0
        }
        return GroupJoinOption.entries.find { it.value == intVal } ?: GroupJoinOption.FORBID
    }

    /**
     * Returns GroupMember("") when the key is absent, holds JSON null, or fails to deserialize.
     * Callers therefore get a non-null member rather than an exception.
     */
    private fun parseGroupMember(jsonObject: JsonObject, key: String): GroupMember {
        return runCatching {
            gson.fromJson(jsonObject.get(key), GroupMember::class.java)
        }.getOrNull() ?: GroupMember("")
    }

    /**
     * A missing key gives an empty list. Each element is deserialized on its own, and any element
     * that throws or decodes to null is dropped, so one bad entry shortens the list instead of
     * failing the whole tip. For example, [validMember, 5, null] yields a list of one.
     */
    private fun parseGroupMemberList(jsonObject: JsonObject, key: String): List<GroupMember> {
        val arr = jsonObject.getAsJsonArray(key) ?: return emptyList()
        return arr.mapNotNull { elem ->
            runCatching { gson.fromJson(elem, GroupMember::class.java) }.getOrNull()
        }
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): GroupTipsInfo? {
        // Buffering the full value as a tree consumes it from the reader completely. As a result,
        // "type" can appear anywhere in the object, and skipped keys never leave the stream
        // stopped mid-object.
        val tree = jsonElementAdapter.read(reader) ?: return null
        // A JSON null or any non-object value, such as an array, string or number, decodes to
        // null.
        if (tree.isJsonNull || !tree.isJsonObject) return null
        val jsonObject = tree.asJsonObject
        // An object without a "type" key decodes as Unknown, as does any unrecognised type string
        // through the else branch.
        val type = jsonObject.get(TYPE_FIELD)?.asString ?: return GroupTipsInfo.Unknown
        return when (type) {
            TYPE_UNKNOWN -> GroupTipsInfo.Unknown
            TYPE_JOIN_GROUP -> GroupTipsInfo.JoinGroup(
                joinMember = parseGroupMember(jsonObject, "joinMember")
            )
            // Variants that pair one member with a list parse each part with its own fallback, so
            // a broken list never discards the inviter or operator.
            TYPE_INVITE_TO_GROUP -> GroupTipsInfo.InviteToGroup(
                inviter = parseGroupMember(jsonObject, "inviter"),
                invitees = parseGroupMemberList(jsonObject, "invitees")
            )
            TYPE_QUIT_GROUP -> GroupTipsInfo.QuitGroup(
                quitMember = parseGroupMember(jsonObject, "quitMember")
            )
            TYPE_KICKED_FROM_GROUP -> GroupTipsInfo.KickedFromGroup(
                opUser = parseGroupMember(jsonObject, "opUser"),
                kickedMembers = parseGroupMemberList(jsonObject, "kickedMembers")
            )
            TYPE_SET_GROUP_ADMIN -> GroupTipsInfo.SetGroupAdmin(
                opUser = parseGroupMember(jsonObject, "opUser"),
                setAdminMembers = parseGroupMemberList(jsonObject, "setAdminMembers")
            )
            TYPE_CANCEL_GROUP_ADMIN -> GroupTipsInfo.CancelGroupAdmin(
                opUser = parseGroupMember(jsonObject, "opUser"),
                cancelAdminMembers = parseGroupMemberList(jsonObject, "cancelAdminMembers")
            )
            // Absent string fields default to "".
            TYPE_CHANGE_GROUP_NAME -> GroupTipsInfo.ChangeGroupName(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupName = jsonObject.get("groupName")?.asString ?: ""
            )
            TYPE_CHANGE_GROUP_AVATAR -> GroupTipsInfo.ChangeGroupAvatar(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupAvatar = jsonObject.get("groupAvatar")?.asString ?: ""
            )
            TYPE_CHANGE_GROUP_NOTIFICATION -> GroupTipsInfo.ChangeGroupNotification(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupNotification = jsonObject.get("groupNotification")?.asString ?: ""
            )
            TYPE_CHANGE_GROUP_INTRODUCTION -> GroupTipsInfo.ChangeGroupIntroduction(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupIntroduction = jsonObject.get("groupIntroduction")?.asString ?: ""
            )
            TYPE_CHANGE_GROUP_OWNER -> GroupTipsInfo.ChangeGroupOwner(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupOwner = jsonObject.get("groupOwner")?.asString ?: ""
            )
            // Absent booleans default to false.
            TYPE_CHANGE_GROUP_MUTE_ALL -> GroupTipsInfo.ChangeGroupMuteAll(
                opUser = parseGroupMember(jsonObject, "opUser"),
                isMuteAll = jsonObject.get("isMuteAll")?.asBoolean ?: false
            )
            TYPE_CHANGE_JOIN_GROUP_APPROVAL -> GroupTipsInfo.ChangeJoinGroupApproval(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupJoinOption = parseGroupJoinOption(jsonObject.get("groupJoinOption"))
            )
            TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL -> GroupTipsInfo.ChangeInviteToGroupApproval(
                opUser = parseGroupMember(jsonObject, "opUser"),
                groupInviteOption = parseGroupInviteOption(jsonObject.get("groupInviteOption"))
            )
            // An absent muteTime defaults to 0, and the muted list follows the lenient rules of
            // parseGroupMemberList.
            TYPE_MUTE_GROUP_MEMBER -> GroupTipsInfo.MuteGroupMember(
                opUser = parseGroupMember(jsonObject, "opUser"),
                isSelfMuted = jsonObject.get("isSelfMuted")?.asBoolean ?: false,
                mutedGroupMembers = parseGroupMemberList(jsonObject, "mutedGroupMembers"),
                muteTime = jsonObject.get("muteTime")?.asLong ?: 0L
            )
            TYPE_PIN_GROUP_MESSAGE -> GroupTipsInfo.PinGroupMessage(
                opUser = parseGroupMember(jsonObject, "opUser")
            )
            TYPE_UNPIN_GROUP_MESSAGE -> GroupTipsInfo.UnpinGroupMessage(
                opUser = parseGroupMember(jsonObject, "opUser")
            )
            else -> GroupTipsInfo.Unknown
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: GroupTipsInfo?) {
        // A null value becomes JSON null, which read maps back to null.
        if (value == null) {
            out.nullValue()
            return
        }

        out.beginObject()
        when (value) {
            is GroupTipsInfo.Unknown -> {
                out.name(TYPE_FIELD).value(TYPE_UNKNOWN)
            }
            is GroupTipsInfo.JoinGroup -> {
                // Every branch writes "type" before its fields. read does not rely on this order,
                // because it works from a buffered tree.
                out.name(TYPE_FIELD).value(TYPE_JOIN_GROUP)
                // Nested members go through writeElement, so they use the same Gson configuration
                // that parseGroupMember uses when reading them back.
                writeElement(out, "joinMember", value.joinMember)
            }
            is GroupTipsInfo.InviteToGroup -> {
                out.name(TYPE_FIELD).value(TYPE_INVITE_TO_GROUP)
                writeElement(out, "inviter", value.inviter)
                writeElement(out, "invitees", value.invitees)
            }
            is GroupTipsInfo.QuitGroup -> {
                out.name(TYPE_FIELD).value(TYPE_QUIT_GROUP)
                writeElement(out, "quitMember", value.quitMember)
            }
            is GroupTipsInfo.KickedFromGroup -> {
                out.name(TYPE_FIELD).value(TYPE_KICKED_FROM_GROUP)
                writeElement(out, "opUser", value.opUser)
                writeElement(out, "kickedMembers", value.kickedMembers)
            }
            is GroupTipsInfo.SetGroupAdmin -> {
                out.name(TYPE_FIELD).value(TYPE_SET_GROUP_ADMIN)
                writeElement(out, "opUser", value.opUser)
                writeElement(out, "setAdminMembers", value.setAdminMembers)
            }
            is GroupTipsInfo.CancelGroupAdmin -> {
                out.name(TYPE_FIELD).value(TYPE_CANCEL_GROUP_ADMIN)
                writeElement(out, "opUser", value.opUser)
                writeElement(out, "cancelAdminMembers", value.cancelAdminMembers)
            }
            is GroupTipsInfo.ChangeGroupName -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_NAME)
                writeElement(out, "opUser", value.opUser)
                out.name("groupName").value(value.groupName)
            }
            is GroupTipsInfo.ChangeGroupAvatar -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_AVATAR)
                writeElement(out, "opUser", value.opUser)
                out.name("groupAvatar").value(value.groupAvatar)
            }
            is GroupTipsInfo.ChangeGroupNotification -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_NOTIFICATION)
                writeElement(out, "opUser", value.opUser)
                out.name("groupNotification").value(value.groupNotification)
            }
            is GroupTipsInfo.ChangeGroupIntroduction -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_INTRODUCTION)
                writeElement(out, "opUser", value.opUser)
                out.name("groupIntroduction").value(value.groupIntroduction)
            }
            is GroupTipsInfo.ChangeGroupOwner -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_OWNER)
                writeElement(out, "opUser", value.opUser)
                out.name("groupOwner").value(value.groupOwner)
            }
            is GroupTipsInfo.ChangeGroupMuteAll -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_MUTE_ALL)
                writeElement(out, "opUser", value.opUser)
                out.name("isMuteAll").value(value.isMuteAll)
            }
            is GroupTipsInfo.ChangeJoinGroupApproval -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_JOIN_GROUP_APPROVAL)
                writeElement(out, "opUser", value.opUser)
                // Options are written as their numeric value, widened to Long for JsonWriter, and
                // parseGroupJoinOption reads them back through its Number branch. For example, an
                // entry whose value is 1 is written as 1 and decodes to that same entry.
                out.name("groupJoinOption").value(value.groupJoinOption.value.toLong())
            }
            is GroupTipsInfo.ChangeInviteToGroupApproval -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL)
                writeElement(out, "opUser", value.opUser)
                out.name("groupInviteOption").value(value.groupInviteOption.value.toLong())
            }
            is GroupTipsInfo.MuteGroupMember -> {
                out.name(TYPE_FIELD).value(TYPE_MUTE_GROUP_MEMBER)
                writeElement(out, "opUser", value.opUser)
                out.name("isSelfMuted").value(value.isSelfMuted)
                writeElement(out, "mutedGroupMembers", value.mutedGroupMembers)
                // muteTime is written as a plain number, matching the asLong read.
                out.name("muteTime").value(value.muteTime)
            }
            is GroupTipsInfo.PinGroupMessage -> {
                out.name(TYPE_FIELD).value(TYPE_PIN_GROUP_MESSAGE)
                writeElement(out, "opUser", value.opUser)
            }
            is GroupTipsInfo.UnpinGroupMessage -> {
                out.name(TYPE_FIELD).value(TYPE_UNPIN_GROUP_MESSAGE)
                writeElement(out, "opUser", value.opUser)
            }
        }
        out.endObject()
    }

    /**
     * Converts the value to a tree with the configured Gson and then writes that tree, so members
     * and lists serialize with whatever adapters that Gson holds. A null value becomes JsonNull.
     */
    private fun writeElement(out: JsonWriter, name: String, value: Any?) {
        out.name(name)
        val element = gson.toJsonTree(value)
        jsonElementAdapter.write(out, element)
    }
}
