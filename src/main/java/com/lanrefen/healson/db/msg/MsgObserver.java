/*
 * Callback that MsgDBServer calls with the current unread messages after a sync merge.
 */
package com.lanrefen.healson.db.msg;

import java.util.List;

public interface MsgObserver
{
	void update(List<Msg> list);
}
