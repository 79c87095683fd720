package com.renmevio.healthmanagement.bean;

/**
 * A folder of MedicationFileBean with the selection state of the edit list.
 */
public class MedicationFileIsCheckBean {

    public static class DataBean extends MedicationFileBean.DataBean {

        public boolean ischeck;

        public DataBean(String folderName, String type, String ids, boolean ischeck) {
            super(folderName, type, ids);
            this.ischeck = ischeck;
        }

        public boolean getIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
