package com.elnoren.gift.bean;

/** Holder of the gift item bean. */
public class GiftBean {

    /** One gift; number is the stock of a backpack gift. */
    public static class DataBean {
        private int id;
        private String name;
        private String icon;
        private int price;
        private int number;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
