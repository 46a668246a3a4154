/*
 * Lists the chat client's conversations, one row each, sorted by last-message time with the newest
 * first. loadConversations runs on every onResume: a background task reads all conversations,
 * refreshes the cached nick and avatar of partners from their last received message, builds
 * IMConversation rows and sorts them. onPostExecute then swaps the rows into the conversations
 * list that ConversationAdapter reads. Tapping a row opens JHDChatActivity for that partner.
 */
package com.belvono.help.module.im.v2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.belvono.help.R;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.im.v2.bean.IMConversation;
import com.belvono.help.module.im.v2.chat.AvatarLoader;
import com.belvono.help.module.im.v2.chat.ChatManCache;
import com.belvono.help.module.im.v2.chat.MessageParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message tab: one row per chat (partner, last message, its time, unread count), newest first.
 * Tapping a row opens the chat.
 */
public class ConversationListFragment extends BaseFragment {

    /**
     * Shared by the adapter and onPostExecute and changed only on the UI thread; the background
     * task builds a separate list and never touches this one.
     */
    private final List<IMConversation> conversations = new ArrayList<>();
    /**
     * Stays null until onViewCreated runs, which is what loadConversations checks before starting
     * work.
     */
    private ConversationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ease_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IMConversation c = adapter.getItem(position);
                // extend may be null when no partner details are known; nick and avatar are then
                // passed as null.
                ChatMan man = c.extend;
                JHDChatActivity.start4(activity, c.easeConversation.getUserName(), man == null ? null : man.nick,
                        man == null ? null : man.avatar, 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat the unread counts have changed.
        loadConversations();
    }

    /**
     * Rebuilds the rows off the UI thread (partner names may come from the database) and shows
     * them. Called on the UI thread.
     */
    public void loadConversations() {
        // A call made before onViewCreated has set the adapter does nothing.
        if (adapter == null) return;
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                List<IMConversation> list = new ArrayList<>();
                // Each row's sort key is captured here once, so the comparator reads a fixed time
                // rather than asking every conversation again during the sort.
                final Map<IMConversation, Long> times = new HashMap<>();
                for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
                    EMMessage last = c.getLastMessage();
                    // Conversations that hold no message are left out of the list.
                    if (last == null) continue;
                    if (last.direct() == EMMessage.Direct.RECEIVE) {
                        // Received messages carry the sender's nick and avatar.
                        ChatMan sender = MessageParser.parseChatMan(last);
                        sender.accountID = c.getUserName();
                        // A sender without a nick is not written to the cache, which leaves any
                        // earlier cached entry as it was.
                        if (sender.nick != null) ChatManCache.getInstance().updateChatMan(sender);
                    }
                    IMConversation row = IMConversation.parseConversation(c);
                    times.put(row, last.getMsgTime());
                    list.add(row);
                }
                Collections.sort(list, new Comparator<IMConversation>() {
                    @Override
                    public int compare(IMConversation a, IMConversation b) {
                        long ta = times.get(a), tb = times.get(b);
                        // Orders rows by descending time: for example, comparing a 200 row with a
                        // 100 row returns -1, so the 200 row comes first; Collections.sort is
                        // stable, so rows with equal times keep their order.
                        return ta == tb ? 0 : ta > tb ? -1 : 1;
                    }
                });
                return list;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                conversations.clear();
                // Replacing the contents in place keeps the adapter reading the same list object.
                conversations.addAll((List<IMConversation>) result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the fragment's conversations list directly; item ids are just positions.
     */
    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public IMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_ease_conversation, parent, false);
            }
            IMConversation c = getItem(position);
            // The last message is read again at bind time, so its text and time can be newer than
            // the value the list was sorted by.
            EMMessage last = c.easeConversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.name)).setText(
                    c.extend != null && c.extend.nick != null ? c.extend.nick : c.easeConversation.getUserName());
            AvatarLoader.showAvatar(activity, c.extend, (ImageView) convertView.findViewById(R.id.avatar));
            ((TextView) convertView.findViewById(R.id.message)).setText(last == null ? "" : MessageParser.getMessageText(last, activity));
            ((TextView) convertView.findViewById(R.id.time)).setText(
                    last == null ? "" : DateUtils.getTimestampString(new Date(last.getMsgTime())));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            int count = c.easeConversation.getUnreadMsgCount();
            unread.setText(String.valueOf(count));
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
            // messages are laid out alike.
            unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
