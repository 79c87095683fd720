/*
 * Shared string keys, mostly names of Intent extras for passing mail, recipient, attachment and
 * chat data between screens, plus a few mode and app-type labels.
 */
package com.renmevio.healthmanagement.util;

/**
 * Interface fields are implicitly public static final, so each key is a compile-time constant that
 * any class can read.
 */
public interface AppConstant {

    String DOWNLOAD_TOKEN = "download_token";
    /**
     * Intent Extras
     */
    String EXTRA_TYPE = "extra_type";
    /**
     * The sender and the receiver must use the same constant, because an extra stored under one
     * key string is only found by a lookup with that identical string.
     */
    String EXTRA_BOX_NAME = "extra_box_name";
    String EXTRA_RECIPIENT_IDS = "extra_recipient_ids";
    String EXTRA_RECIPIENT_TYPE = "extra_recipient_type";
    String EXTRA_B_TRANSMIT = "extra_bTransmit";
    String EXTRA_MAIL_ID = "extra_mail_id";
    String EXTRA_MAIL_ACCOUNT = "extra_mail_account";
    String EXTRA_MAIL_MAILFROM = "extra_mail_account";
    String EXTRA_MAIL_TTO = "extra_mail_tto";
    String EXTRA_MAIL_CC = "extra_mail_cc";
    String EXTRA_MAIL_MAILFROMID = "extra_mail_accountid";
    String EXTRA_MAIL_TTOID = "extra_mail_ttoid";
    String EXTRA_MAIL_CCID = "extra_mail_ccid";
    String EXTRA_MAIL_TTO_LIST = "extra_mail_tto_list";
    String EXTRA_MAIL_CC_LIST = "extra_mail_cc_list";
    String EXTRA_MAIL_SELETEPERSON = "extra_mail_sel_person";
    String EXTRA_ATTACHMENT_JSON = "extra_attachment_json";
    String IMAGE_MSG_ID = "image_msg_id";
    String SHOW_TEXT = "show_text";
    String EXIT_APPLICATION = "EXIT_APPLICATION";
    String MODE = "mode";
    String APP_TYPE_U8OA = "U8OA";
    String APP_TYPE_FEOA = "FEOA";
    String CONVERSATION = "conversation";
    String MY_ID = "my_id";
    String CHAT_ROOM_ID = "chat_room_id";
    String ADMIN_ID = "admin_id";
    String CHAT_WITH_ID = "chat_with_id";


}
