/*
 * Value holder whose fields are all public Strings except time, a list of Strings.
 */
package com.renmevio.healthmanagement.bean;

import java.util.ArrayList;

public class UserClockBean {

    public ArrayList<String> time;
    public String day;
    public String liaocheng;
    public String jiliang;
    public String jiliangdanwei;
    public String cishu;
    public String name;
    public String open;
    public String id;
    public String cloceday;

    /**
     * The parameter order differs from the field order. For example, new UserClockBean(a, list, b,
     * c, ...) sets cloceday to a, time to list, day to b and name to c. The list is stored as
     * given, not copied.
     */
    public UserClockBean(String cloceday, ArrayList<String> timelist, String day, String name, String liaocheng, String cishu, String jiliang, String jiliangdanwei, String open, String id) {
        this.time = timelist;
        this.day = day;
        this.liaocheng = liaocheng;
        this.jiliang = jiliang;
        this.jiliangdanwei = jiliangdanwei;
        this.cishu = cishu;

        this.name = name;
        this.open = open;
        this.id = id;
        this.cloceday = cloceday;
    }

}
