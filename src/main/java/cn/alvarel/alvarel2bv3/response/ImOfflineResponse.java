/*
 * Groups offline chat messages by sender: each ListBean names a sender through sendtype, sendid,
 * sid and ptype, and holds that sender's RecordBean messages in record. Reading a message goes
 * through two levels, list then record, and either list stays null unless the data supplies it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Offline chat messages by sender.
 */
public class ImOfflineResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int sendtype;
        private String sendid;
        private String sid;
        private int ptype;
        private List<RecordBean> record;

        public int getSendtype() {
            return sendtype;
        }

        public String getSendid() {
            return sendid;
        }

        public String getSid() {
            return sid;
        }

        public int getPtype() {
            return ptype;
        }

        public List<RecordBean> getRecord() {
            return record;
        }

        public static class RecordBean {
            private String msgid;
            private String data;
            private int type;
            /**
             * voice_length is an int here while ImMessage keeps it as a String, so the two message
             * types cannot share parsing code as they stand.
             */
            private int voice_length;
            private String created;

            public String getMsgid() {
                return msgid;
            }

            public String getData() {
                return data;
            }

            public int getType() {
                return type;
            }

            public int getVoice_length() {
                return voice_length;
            }

            public String getCreated() {
                return created;
            }
        }
    }
}
