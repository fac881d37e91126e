/*
 * Backs the floating window's chat ListView with the caller's own LinkedList. The list is held
 * without copying, so changes to it appear once the list redraws.
 */
package com.talvetro.buff.live.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetro.buff.R;

import java.util.LinkedList;

/** Shows each chat item's name and content. */
public class ChatListAdapter extends BaseAdapter {
  private final LinkedList<ChatList> chatList;
  private final Context context;

  public ChatListAdapter(LinkedList<ChatList> chatList, Context context) {
    this.chatList = chatList;
    this.context = context;
  }

  @Override
  public int getCount() {
    return chatList.size();
  }

  @Override
  public ChatList getItem(int position) {
    return chatList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses the row the ListView recycles. A fresh row is inflated against parent to get its
    // layout params but is not attached, because the ListView attaches it itself.
    View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
    ChatList item = getItem(position);
    ((TextView) view.findViewById(R.id.chat_item_name)).setText(item.name);
    ((TextView) view.findViewById(R.id.chat_item_content)).setText(item.content);
    return view;
  }
}
