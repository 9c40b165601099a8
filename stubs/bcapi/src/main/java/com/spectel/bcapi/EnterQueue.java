// Stand-in for the outside bridge API's com.spectel.bcapi.EnterQueue, written from how 003 uses it (no member is used).
package com.spectel.bcapi;

public interface EnterQueue {
}
