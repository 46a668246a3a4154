package com.belvono.help.event;

import com.belvono.help.message.Msg;

/**
 * Older name of the app message; a Msg, so MessageCenter listeners receive it.
 */
public class EventMessage extends Msg {
}
