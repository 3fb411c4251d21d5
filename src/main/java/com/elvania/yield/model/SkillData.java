package com.elvania.yield.model;

/**
 * One player's progress in one skill: level, XP towards the next level and rebirths.
 */
public class SkillData {

    private final String name;
    private int level;
    private double xp;
    private int rebirths;

    /** A new skill: level 1, no XP, no rebirths. */
    public SkillData(final String name) {
        this(name, 1, 0.0, 0);
    }

    public SkillData(final String name, final int level, final double xp, final int rebirths) {
        this.name = name;
        this.level = level;
        this.xp = xp;
        this.rebirths = rebirths;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public double getXp() {
        return this.xp;
    }

    public void setXp(final double xp) {
        this.xp = xp;
    }

    public int getRebirths() {
        return this.rebirths;
    }

    public void setRebirths(final int rebirths) {
        this.rebirths = rebirths;
    }
}
