package com.renmevio.healthmanagement.bean;

/**
 * An image of MedicationFileDetailBean with the selection state of the edit grid.
 */
public class MedicationFileDetailIsCheckBean {

    public static class DataBean extends MedicationFileDetailBean.DataBean {

        public boolean ischeck;

        public DataBean(String imgPath, String id, String type, boolean ischeck) {
            this.imgPath = imgPath;
            this.id = id;
            this.type = type;
            this.ischeck = ischeck;
        }

        public String getId() {
            return id;
        }

        public boolean getIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
