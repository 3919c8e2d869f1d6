/*
 * Single-method callback that BaseSubLcd and ReceiverDataServices store statically and call with
 * each reply read.
 */
package com.android.sublcdlibrary;

/** 
 * 收到从机发来的数据以后通过该接口给客户处理，一般情况下SDK内部不做任何处理。
*/
    

public interface OnSubCallback {
    void onRecive(String data);
}
