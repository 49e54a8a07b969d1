// Stand-in for the Gigya socialize SDK's GSArray (not served here): an ordered list of values.
package com.gigya.socialize;

import java.util.ArrayList;
import java.util.List;

public class GSArray {
    private final List<Object> items = new ArrayList<Object>();

    public void add(Object value) {
        items.add(value);
    }

    public int length() {
        return items.size();
    }

    public GSObject getObject(int index) {
        return (GSObject) items.get(index);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            b.append(i > 0 ? "," : "").append(GSObject.quote(items.get(i)));
        }
        return b.append(']').toString();
    }
}
