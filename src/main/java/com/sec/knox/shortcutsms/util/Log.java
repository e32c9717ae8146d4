/*
 * Empty subclass, so calls to Log.d in this package resolve to KnoxLog's static d.
 */
package com.sec.knox.shortcutsms.util;

public class Log extends KnoxLog {

}
