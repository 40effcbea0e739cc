/*
 * Lists the messages one member sent in one channel, 20 per page, and opens the chat when a result
 * is tapped. initPresenter reads the channel id and sender uid from the intent. initView uses them
 * to build the adapter's header name and avatar, so it must run before initListener, which uses
 * the adapter. initListener wires load-more and item taps, then requests page 1. getData sends the
 * current page number to GlobalSearcher, and onSearchResult either replaces or appends results
 * according to that same page field.
 */
package com.chat.uikit.chat.search.member;

import app.search.GlobalSearcher;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.entity.ChatViewParams;
import com.chat.base.entity.GlobalMessage;
import com.chat.base.entity.GlobalSearch;
import com.chat.base.entity.GlobalSearchReq;
import com.chat.base.utils.ListUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;

import binding.SearchWithMemberBinding;

import app.resources.ResourceIds;

import adapters.MemberSearchAdapter;

import java.util.ArrayList;

import kotlin.Unit;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import event.EventBus;

public class SearchWithMemberActivity extends WKBaseActivity<SearchWithMemberBinding> {
    private String fromUid;
    private String channelId;
    MemberSearchAdapter adapter;
    private int page = 1;

    @Override
    protected SearchWithMemberBinding getViewBinding() {
        return SearchWithMemberBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        channelId = getIntent().getStringExtra("channelID");
        fromUid = getIntent().getStringExtra("fromUID");
    }

    @Override
    protected void initView() {

        // The name prefers the member's remark when it is non-empty and otherwise falls back to
        // memberName. It stays "" when no member record exists.
        WKChannelMember member = WKIM.getInstance().getChannelMembersManager().getMember(channelId,
                (byte) 2, fromUid);
        String name = "";
        if (member != null) {
            name = TextUtils.isEmpty(member.memberRemark) ? member.memberName : member.memberRemark;
        }

        String avatar = "";
        // A non-empty channel remark overrides the member-derived name. For example, memberName
        // "A", an empty memberRemark and channelRemark "B" give "B". The avatar comes only from
        // this channel record.
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(fromUid, (byte) 1);
        if (channel != null) {
            if (!TextUtils.isEmpty(channel.channelRemark)) {
                name = channel.channelRemark;
            }
            avatar = channel.avatarCacheKey;
        }
        adapter = new MemberSearchAdapter(name, avatar);
        initAdapter(wkVBinding.recyclerView, adapter);

    }

    @Override
    protected void initListener() {
        // Pull-to-refresh is off, so page only increases, except when a failed page is stepped
        // back. Page 1 is requested once, at the end of initListener.
        wkVBinding.refreshLayout.setEnableRefresh(false);
        wkVBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page += 1;
                getData();
            }
        });
        // Each result row opens the chat through openChat with the tapped position.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> openChat(baseQuickAdapter, view, i));
        getData();
    }

    /**
     * 打开聊天
     */
    private void openChat(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Assumes every adapter item is a GlobalMessage. A null item is ignored.
        GlobalMessage message = (GlobalMessage) baseQuickAdapter.getData().get(i);
        if (message != null) {
            // The message's sequence number is converted to an order sequence within the message's
            // own channel. The chat is then opened for the searched channelId with that value.
            long orderSeq = WKIM.getInstance().getMsgManager().getMessageOrderSeq(message.getMessage_seq(), message.getChannel().getChannel_id(), message.getChannel().getChannel_type());
            EventBus.getInstance().invoke("chat_show_chat_view", new ChatViewParams(this, channelId, (byte) 2, orderSeq, false)
            );
        }
    }


    @Override
    protected void setTitle(TextView title) {
        title.setText(ResourceIds.searchWithMemberTitle);
    }

    private void getData() {
        // The content-type filter is fixed to these two values for every page.
        ArrayList<Integer> contentType = new ArrayList<>();
        contentType.add(1);
        contentType.add(8);
        // Uses the current page field with a page size of 20. Load-more increments page before
        // calling this method.
        GlobalSearchReq req = new GlobalSearchReq(1, "", channelId, (byte) 2, fromUid, "", contentType, page, 20, 0L, 0L);

        // The untyped Kotlin callback arguments are cast back to their concrete types before
        // handling.
        GlobalSearcher.INSTANCE.searchAsync(req,
                (code, message, search) -> onSearchResult((Short) code, (String) message, (GlobalSearch) search));
    }

    /**
     * Returns Unit so it can act as the Kotlin callback's result. It always returns null. On a
     * non-200 code it shows the server message and steps the page back.
     */
    private Unit onSearchResult(Short code, String message, GlobalSearch search) {
        // Both finish calls clear whichever spinner is showing. Refresh is disabled, so normally
        // only the load-more spinner is active.
        wkVBinding.refreshLayout.finishRefresh();
        wkVBinding.refreshLayout.finishLoadMore();
        if (code.shortValue() == 200) {
            // 搜索成功
            if (search != null && !ListUtils.isEmpty(search.messages)) {
                // Page 1 replaces the list and later pages append to it. An empty page 1 leaves
                // the list and load-more unchanged. An empty later page turns load-more off for
                // good; for example, an empty page 3 leaves page at 3 with no further requests.
                if (page == 1) adapter.setList(search.messages);
                else adapter.addData(search.messages);
            } else {
                if (page != 1)
                    wkVBinding.refreshLayout.setEnableLoadMore(false);
            }

        } else {
            // A failed later page is stepped back so the next load-more requests it again.
            if (page > 1) page -= 1;
            showToast(message);
        }
        return null;
    }
}
