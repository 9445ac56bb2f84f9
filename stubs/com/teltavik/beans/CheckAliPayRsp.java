// Stand-in for the billing SDK (com.teltavik): the third-party pay check answer (no field is read).
package com.teltavik.beans;

public class CheckAliPayRsp {
}
