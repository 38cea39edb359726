// Stand-in for the file center's work space, a top-level node (not served by any registry).
package com.gtis.fileCenter.model;

public class Space extends Node {

    public Space() {
    }

    public Space(Integer id, String name) {
        super(id, name);
    }
}
