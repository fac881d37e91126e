/*
 * A plain immutable record; the adapter in this package reads its package-private fields directly.
 */
package com.talvetro.buff.live.view.listview;

/** One chat item of the floating window: the name (already marked by PipPlugin), the content and the type. */
public class ChatList {
  final String name;
  final String content;
  final int type;

  public ChatList(String name, String content, int type) {
    this.name = name;
    this.content = content;
    this.type = type;
  }
}
