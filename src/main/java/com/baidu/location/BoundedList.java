package com.baidu.location;

import java.util.ArrayList;

public class BoundedList extends ArrayList {
    private static final long SERIAL_VERSION = 1;
    private int maxSize = 0;

    public BoundedList(int max) {
        this.maxSize = max;
    }

    // drops the oldest element once the list is full
    @Override
    public boolean add(Object element) {
        if (size() == this.maxSize) {
            remove(0);
        }
        // The indexed add is used so this override does not call itself.
        add(size(), element);
        return true;
    }
}
