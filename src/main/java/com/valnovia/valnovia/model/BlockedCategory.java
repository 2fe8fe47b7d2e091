package com.valnovia.valnovia.model;

/** A category of the drawer menu; blocked ones are hidden for the user. */
public class BlockedCategory {
    private final int id;
    private final String name;
    private boolean blocked;

    public BlockedCategory(int id, String name, boolean blocked) {
        this.id = id;
        this.name = name;
        this.blocked = blocked;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
}
