/*
 * Serializable menu model: an ordered list of category names and a map from each name to its
 * detail entries; both start empty, not null.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<String> category = new ArrayList<>();

    public Map<String, List<String>> detail = new HashMap<>();
}
