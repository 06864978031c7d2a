/*
 * Holds one possible gift receiver: user id, nickname, face image URL, a type and a selected flag.
 * UserSelectAdapter reads the nickname and face for its cells and flips the selected flag on each
 * tap. The setters let a receiver be built by hand as well as parsed.
 */
package com.elnoren.gift.bean;

/** Holder of the gift receiver bean. */
public class GiftInfoBean {

    /** One possible receiver of a gift; type -1 marks a receiver added by hand. */
    public static class ListBean {
        private int user_id;
        private String nickname;
        private String face;
        private int type;
        private boolean selected;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
