package com.soltenex.galehome.anim;

/**
 * Holds nothing; no members are declared.
 */
public class Cell2CircleAnimation {
}
