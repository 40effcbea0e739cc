package stubs;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the room service behind the TUIRoomEngine stand-ins (the engine and its live,
 * gift, connection, battle and conference extensions): rooms with their members, roles, seats,
 * pending requests, metadata and statistics, kept in this process. Several users of one process
 * take turns on the one engine (whoever signed in last acts); each engine observer hears the
 * events of the users who added it, as that user, so two users in one process see each other's
 * actions as two devices would.
 */
public final class RoomServer {
    private RoomServer() {
    }

    /**
     * Observers of one engine interface, each with the users who added it. An observer whose users
     * are in no room (or that was added before anyone signed in) hears the signed-in user's events.
     */
    public static final class Observers<T> {
        private final Map<T, Set<String>> owners = Collections.synchronizedMap(new IdentityHashMap<>());

        public void add(T observer) {
            if (observer == null) return;
            Set<String> users = owners.computeIfAbsent(observer, key -> Collections.synchronizedSet(new HashSet<>()));
            if (!self().isEmpty()) users.add(self());
        }

        public void remove(T observer) {
            owners.remove(observer);
        }

        /**
         * Posts the event, on the main thread, to the observers of any of these users. Each hears
         * it as the user it belongs to (the acting user when that is one of them): the engine acts
         * for that user while the observer runs, as that user's own engine would.
         */
        public void post(Collection<String> users, Consumer<T> event) {
            Set<String> to = new HashSet<>(users);
            String actor = self();
            SdkMain.post(() -> {
                Map<T, String> targets = new LinkedHashMap<>();
                synchronized (RoomServer.class) {
                    synchronized (owners) {
                        for (Map.Entry<T, Set<String>> entry : owners.entrySet()) {
                            Set<String> adders = new HashSet<>(entry.getValue());
                            boolean stray = Collections.disjoint(adders, roomOfUser.keySet());
                            adders.retainAll(to);
                            if (stray && to.contains(actor)) targets.put(entry.getKey(), actor);
                            else if (!adders.isEmpty()) targets.put(entry.getKey(), adders.contains(actor) ? actor : adders.iterator().next());
                        }
                    }
                }
                TUIRoomDefine.UserInfo signedIn = current;
                for (Map.Entry<T, String> target : targets.entrySet()) {
                    current = profile(target.getValue());
                    try {
                        event.accept(target.getKey());
                    } finally {
                        current = signedIn;
                    }
                }
            });
        }

        /** Posts the event, on the main thread, to every observer. */
        public void postAll(Consumer<T> event) {
            SdkMain.post(() -> {
                List<T> targets;
                synchronized (owners) {
                    targets = new ArrayList<>(owners.keySet());
                }
                for (T observer : targets) event.accept(observer);
            });
        }

        public void post(String user, Consumer<T> event) {
            post(Collections.singleton(user), event);
        }
    }

    /** A request waiting for its answer: a seat application or invitation, or a device request. */
    public static final class Pending {
        public final TUIRoomDefine.Request request;
        public final String roomId;
        public final int seatIndex;
        public final TUIRoomDefine.RequestCallback callback;
        /** Who receives it: the invitee, or the room's owner and administrators. */
        public final Set<String> receivers;
        Runnable timeout;

        Pending(TUIRoomDefine.Request request, String roomId, int seatIndex, TUIRoomDefine.RequestCallback callback,
                Set<String> receivers) {
            this.request = request;
            this.roomId = roomId;
            this.seatIndex = seatIndex;
            this.callback = callback;
            this.receivers = receivers;
        }
    }

    /** Live figures of a room, as the live list reports them. */
    public static final class Statistics {
        public final Set<String> viewers = new HashSet<>();
        public final Set<String> giftSenders = new HashSet<>();
        public int giftsSent;
        public int giftCoins;
        public int likes;
        public int messages;
    }

    /** One room: a live or a conference. */
    public static final class Room {
        public final String id;
        public String ownerId;
        public String name = "";
        public String password = "";
        public final long createTime = System.currentTimeMillis();
        public TUIRoomDefine.SeatMode seatMode = TUIRoomDefine.SeatMode.FREE_TO_TAKE;
        public int templateId;
        public boolean messageDisabledForAll;
        public final Set<TUIRoomDefine.MediaDevice> disabledDevices = new HashSet<>();
        /** Members by user id, in order of entry; each carries the member's role and state in this room. */
        public final LinkedHashMap<String, TUIRoomDefine.UserInfo> members = new LinkedHashMap<>();
        public final List<TUIRoomDefine.SeatFullInfo> seats = new ArrayList<>();
        public final Set<Integer> audioLocked = new HashSet<>();
        public final Set<Integer> videoLocked = new HashSet<>();
        public final HashMap<String, String> metadata = new HashMap<>();
        public final Statistics statistics = new Statistics();
        /** The live info of a live; the room type of a conference (1 standard, 2 webinar). */
        public Object live;
        public Integer conference;
        /** Members of a webinar who only watch. */
        public final Set<String> audience = new HashSet<>();

        Room(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }

        public Set<String> memberIds() {
            return new HashSet<>(members.keySet());
        }

        public Set<String> othersThan(String userId) {
            Set<String> others = memberIds();
            others.remove(userId);
            return others;
        }

        /** The owner and administrators. */
        public Set<String> admins() {
            Set<String> admins = new HashSet<>();
            for (TUIRoomDefine.UserInfo member : members.values()) {
                if (member.userRole != TUIRoomDefine.Role.GENERAL_USER) admins.add(member.userId);
            }
            return admins;
        }

        public TUIRoomDefine.SeatFullInfo seatOf(String userId) {
            for (TUIRoomDefine.SeatFullInfo seat : seats) if (seat.userId.equals(userId)) return seat;
            return null;
        }
    }

    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final Map<String, String> roomOfUser = new HashMap<>();
    private static final Map<String, Pending> requests = new LinkedHashMap<>();
    private static final Map<String, TUIRoomDefine.UserInfo> profiles = new HashMap<>();

    /** The user the engine acts for: the signed-in user, or the one an observer hears an event as. */
    private static TUIRoomDefine.UserInfo current = new TUIRoomDefine.UserInfo();

    public static TUIRoomDefine.UserInfo current() {
        return current;
    }

    /** Signs a user in (null: signs out). */
    public static void signIn(String userId) {
        current = userId == null ? new TUIRoomDefine.UserInfo() : profile(userId);
    }

    public static String self() {
        return current.userId;
    }

    /** The profile of a user (name, avatar), the same object each time. */
    public static synchronized TUIRoomDefine.UserInfo profile(String userId) {
        return profiles.computeIfAbsent(userId, id -> {
            TUIRoomDefine.UserInfo user = new TUIRoomDefine.UserInfo();
            user.userId = id;
            return user;
        });
    }

    public static synchronized Room room(String roomId) {
        return roomId == null ? null : rooms.get(roomId);
    }

    /** The room the user is in now, or null. */
    public static synchronized Room roomOf(String userId) {
        return room(roomOfUser.get(userId));
    }

    public static synchronized List<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    public static TUIRoomDefine.UserInfo copy(TUIRoomDefine.UserInfo user) {
        TUIRoomDefine.UserInfo copy = new TUIRoomDefine.UserInfo();
        copy.userId = user.userId;
        copy.userName = user.userName;
        copy.avatarUrl = user.avatarUrl;
        copy.nameCard = user.nameCard;
        copy.userRole = user.userRole;
        copy.hasAudioStream = user.hasAudioStream;
        copy.hasVideoStream = user.hasVideoStream;
        copy.hasScreenStream = user.hasScreenStream;
        copy.isMessageDisabled = user.isMessageDisabled;
        copy.roomCustomInfo = new HashMap<>(user.roomCustomInfo);
        return copy;
    }

    /** The signed-in user as a member of their room (role, state), or their profile when in no room. */
    public static synchronized TUIRoomDefine.UserInfo selfMember() {
        Room room = roomOf(self());
        TUIRoomDefine.UserInfo member = room == null ? null : room.members.get(self());
        return copy(member != null ? member : profile(self()));
    }

    /** Opens a room owned by the signed-in user, who enters it; answers null when the id is empty or in use. */
    public static synchronized Room create(String roomId, int seatCount) {
        if (roomId == null || roomId.isEmpty() || rooms.containsKey(roomId)) return null;
        Room room = new Room(roomId, self());
        for (int i = 0; i < seatCount; i++) {
            TUIRoomDefine.SeatFullInfo seat = new TUIRoomDefine.SeatFullInfo();
            seat.roomId = roomId;
            seat.seatIndex = i;
            room.seats.add(seat);
        }
        rooms.put(roomId, room);
        enter(room);
        room.members.get(self()).userRole = TUIRoomDefine.Role.ROOM_OWNER;
        return room;
    }

    /** The signed-in user enters the room, leaving the one they were in. */
    public static synchronized void enter(Room room) {
        String userId = self();
        Room old = roomOf(userId);
        if (old == room) return;
        if (old != null) leave();
        TUIRoomDefine.UserInfo member = copy(profile(userId));
        member.userRole = userId.equals(room.ownerId) ? TUIRoomDefine.Role.ROOM_OWNER : TUIRoomDefine.Role.GENERAL_USER;
        room.members.put(userId, member);
        roomOfUser.put(userId, room.id);
        if (!userId.equals(room.ownerId)) room.statistics.viewers.add(userId);
        TUIRoomDefine.UserInfo entered = copy(member);
        engine().post(room.othersThan(userId), o -> o.onRemoteUserEnterRoom(room.id, entered));
        int count = room.members.size();
        engine().post(room.memberIds(), o -> o.onRoomUserCountChanged(room.id, count));
    }

    /** The signed-in user leaves their room: their seat and requests go with them. */
    public static synchronized void leave() {
        remove(roomOf(self()), self());
    }

    /** Takes a user out of a room (leaving or kicked out). */
    public static synchronized void remove(Room room, String userId) {
        if (room == null || !room.members.containsKey(userId)) return;
        TUIRoomDefine.SeatFullInfo seat = room.seatOf(userId);
        if (seat != null) freeSeat(room, seat);
        for (Pending pending : new ArrayList<>(requests.values())) {
            if (pending.roomId.equals(room.id) && pending.request.fromUser.userId.equals(userId)) {
                drop(pending);
                engine().post(pending.receivers, o -> o.onRequestCancelled(pending.request, profile(userId)));
            }
        }
        TUIRoomDefine.UserInfo left = room.members.remove(userId);
        room.audience.remove(userId);
        roomOfUser.remove(userId);
        engine().post(room.memberIds(), o -> o.onRemoteUserLeaveRoom(room.id, left));
        int count = room.members.size();
        engine().post(room.memberIds(), o -> o.onRoomUserCountChanged(room.id, count));
    }

    /** Ends a room: its members are told (but the one ending it) and leave it. */
    public static synchronized void dismiss(Room room, Consumer<Set<String>> tellMembers) {
        if (room == null) return;
        Set<String> others = room.othersThan(self());
        for (Pending pending : new ArrayList<>(requests.values())) if (pending.roomId.equals(room.id)) drop(pending);
        for (String userId : room.memberIds()) roomOfUser.remove(userId);
        rooms.remove(room.id);
        engine().post(others, o -> o.onRoomDismissed(room.id, TUIRoomDefine.RoomDismissedReason.BY_OWNER));
        tellMembers.accept(others);
    }

    // Seats.

    /**
     * The room's seats as the engine lists them, with each seat's place on the canvas; while the
     * live is connected to others (co-host), their occupied seats follow, with their room ids.
     */
    public static synchronized List<TUIRoomDefine.SeatFullInfo> seats(Room room) {
        List<TUIRoomDefine.SeatFullInfo> list = new ArrayList<>();
        if (room == null) return list;
        for (TUIRoomDefine.SeatFullInfo seat : room.seats) list.add(copy(seat));
        for (String id : TUILiveConnectionManager.linkedRooms(room.id)) {
            Room other = rooms.get(id);
            if (other == null || other == room) continue;
            for (TUIRoomDefine.SeatFullInfo seat : other.seats) if (!seat.userId.isEmpty()) list.add(copy(seat));
        }
        place(list, room.templateId);
        return list;
    }

    private static TUIRoomDefine.SeatFullInfo copy(TUIRoomDefine.SeatFullInfo seat) {
        TUIRoomDefine.SeatFullInfo copy = new TUIRoomDefine.SeatFullInfo();
        copy.roomId = seat.roomId;
        copy.seatIndex = seat.seatIndex;
        copy.isSeatLocked = seat.isSeatLocked;
        copy.userId = seat.userId;
        copy.userName = seat.userName;
        copy.userAvatar = seat.userAvatar;
        copy.userMicrophoneStatus = seat.userMicrophoneStatus;
        copy.userCameraStatus = seat.userCameraStatus;
        copy.isFeaturedHost = seat.isFeaturedHost;
        return copy;
    }

    /** Seats a user at the index (-1: the first free seat); answers false when no such seat is free. */
    public static synchronized boolean seat(Room room, String userId, int index) {
        TUIRoomDefine.SeatFullInfo seat = null;
        for (TUIRoomDefine.SeatFullInfo s : room.seats) {
            if (s.userId.isEmpty() && !s.isSeatLocked && (index < 0 || s.seatIndex == index)) {
                seat = s;
                break;
            }
        }
        TUIRoomDefine.UserInfo member = room.members.get(userId);
        if (seat == null || member == null) return false;
        TUIRoomDefine.SeatFullInfo old = room.seatOf(userId);
        if (old != null) clear(old);
        seat.userId = userId;
        seat.userName = member.userName;
        seat.userAvatar = member.avatarUrl;
        seat.userMicrophoneStatus = room.audioLocked.contains(seat.seatIndex) ? TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN
                : member.hasAudioStream ? TUIRoomDefine.DeviceStatus.OPENED : TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
        seat.userCameraStatus = room.videoLocked.contains(seat.seatIndex) ? TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN
                : member.hasVideoStream ? TUIRoomDefine.DeviceStatus.OPENED : TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
        seatsChanged(room, Collections.singletonList(seatInfo(room, seat)), Collections.emptyList());
        return true;
    }

    public static synchronized void freeSeat(Room room, TUIRoomDefine.SeatFullInfo seat) {
        TUIRoomDefine.SeatInfo left = seatInfo(room, seat);
        clear(seat);
        seatsChanged(room, Collections.emptyList(), Collections.singletonList(left));
    }

    private static void clear(TUIRoomDefine.SeatFullInfo seat) {
        seat.userId = "";
        seat.userName = "";
        seat.userAvatar = "";
        seat.isFeaturedHost = false;
        seat.userMicrophoneStatus = TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
        seat.userCameraStatus = TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF;
    }

    public static TUIRoomDefine.SeatInfo seatInfo(Room room, TUIRoomDefine.SeatFullInfo seat) {
        TUIRoomDefine.SeatInfo info = new TUIRoomDefine.SeatInfo();
        info.roomId = room.id;
        info.index = seat.seatIndex;
        info.userId = seat.userId;
        info.userName = seat.userName;
        info.avatarUrl = seat.userAvatar;
        TUIRoomDefine.UserInfo member = room.members.get(seat.userId);
        info.nameCard = member == null ? "" : member.nameCard;
        info.isLocked = seat.isSeatLocked;
        info.isAudioLocked = room.audioLocked.contains(seat.seatIndex);
        info.isVideoLocked = room.videoLocked.contains(seat.seatIndex);
        return info;
    }

    /** Tells the room's members, and those of the lives connected to it, the seat list changed. */
    public static synchronized void seatsChanged(Room room, List<TUIRoomDefine.SeatInfo> seated, List<TUIRoomDefine.SeatInfo> left) {
        List<TUIRoomDefine.SeatInfo> list = new ArrayList<>();
        for (TUIRoomDefine.SeatFullInfo seat : room.seats) list.add(seatInfo(room, seat));
        Set<String> members = room.memberIds();
        for (String id : TUILiveConnectionManager.linkedRooms(room.id)) {
            if (rooms.containsKey(id)) members.addAll(rooms.get(id).memberIds());
        }
        engine().post(members, o -> {
            o.onSeatListChanged(list, seated, left);
            o.onSeatListChanged(room.id, list, seated, left);
        });
    }

    /** Canvas width and height of a seat template: landscape (2xx), portrait video, or none for audio (50, 70). */
    public static int[] canvas(int templateId) {
        if (templateId == 50 || templateId == 70) return new int[] {0, 0};
        return templateId >= 200 && templateId < 300 ? new int[] {1280, 720} : new int[] {720, 1280};
    }

    /**
     * Lays the seats out on the canvas. Fixed templates (603, 800, 801) keep a place for every
     * seat, the others place only the occupied seats. Float templates (601, 801) show the first
     * (the featured host first) on the whole canvas and the rest as small tiles up the right
     * side; the others share a grid of equal cells, row by row.
     */
    private static void place(List<TUIRoomDefine.SeatFullInfo> seats, int templateId) {
        int[] size = canvas(templateId);
        boolean fixed = templateId == 603 || templateId == 800 || templateId == 801;
        boolean floating = templateId == 601 || templateId == 801;
        List<TUIRoomDefine.SeatFullInfo> placed = new ArrayList<>();
        for (TUIRoomDefine.SeatFullInfo seat : seats) {
            if (fixed || !seat.userId.isEmpty()) placed.add(seat);
        }
        placed.sort((a, b) -> Boolean.compare(b.isFeaturedHost, a.isFeaturedHost));
        int count = placed.size();
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = cols == 0 ? 0 : (count + cols - 1) / cols;
        for (int i = 0; i < count; i++) {
            TUIRoomDefine.SeatFullInfo seat = placed.get(i);
            if (floating && i > 0) {
                seat.width = size[0] / 4;
                seat.height = size[1] / 4;
                seat.x = size[0] - seat.width;
                seat.y = size[1] - i * seat.height;
                seat.zorder = 1;
            } else if (floating) {
                seat.width = size[0];
                seat.height = size[1];
            } else {
                seat.width = size[0] / cols;
                seat.height = size[1] / rows;
                seat.x = i % cols * seat.width;
                seat.y = i / cols * seat.height;
            }
        }
    }

    // Requests.

    /** Sends a request to its receivers; without an answer it times out after timeout seconds (0: never). */
    public static synchronized TUIRoomDefine.Request request(TUIRoomDefine.RequestAction action, Room room, String userId,
            int seatIndex, int timeout, Set<String> receivers, TUIRoomDefine.RequestCallback callback) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = UUID.randomUUID().toString();
        request.requestAction = action;
        request.userId = userId;
        request.timestamp = System.currentTimeMillis();
        request.fromUser = selfMember();
        if (!receivers.isEmpty()) request.toUser = copy(profile(receivers.iterator().next()));
        Pending pending = new Pending(request, room == null ? "" : room.id, seatIndex, callback, receivers);
        requests.put(request.requestId, pending);
        engine().post(receivers, o -> o.onRequestReceived(request));
        if (timeout > 0) {
            pending.timeout = () -> {
                synchronized (RoomServer.class) {
                    if (requests.remove(request.requestId) == null) return;
                }
                if (callback != null) callback.onTimeout(request.requestId, userId);
                engine().post(receivers, o -> o.onRequestCancelled(request, request.fromUser));
            };
            SdkMain.postDelayed(pending.timeout, timeout * 1000L);
        }
        return request;
    }

    public static synchronized Pending pending(String requestId) {
        return requestId == null ? null : requests.get(requestId);
    }

    public static synchronized List<Pending> pendingIn(Room room, TUIRoomDefine.RequestAction action) {
        List<Pending> list = new ArrayList<>();
        for (Pending pending : requests.values()) {
            if (room != null && pending.roomId.equals(room.id) && pending.request.requestAction == action) list.add(pending);
        }
        return list;
    }

    /** Takes an answered or withdrawn request off the list. */
    public static synchronized void drop(Pending pending) {
        requests.remove(pending.request.requestId);
        if (pending.timeout != null) SdkMain.cancel(pending.timeout);
    }

    public static Observers<TUIRoomObserver> engine() {
        return TUIRoomEngine.sharedInstance().observers();
    }

    public static void succeed(TUIRoomDefine.ActionCallback callback) {
        if (callback != null) SdkMain.post(callback::onSuccess);
    }

    public static void fail(TUIRoomDefine.ActionCallback callback, TUICommonDefine.Error error, String message) {
        if (callback != null) SdkMain.post(() -> callback.onError(error, message));
    }
}
