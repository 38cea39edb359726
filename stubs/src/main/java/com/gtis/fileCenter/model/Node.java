// Stand-in for the file center's node (a folder or a file; not served by any registry).
package com.gtis.fileCenter.model;

public class Node {
    private Integer id;
    private String name;

    public Node() {
    }

    public Node(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
