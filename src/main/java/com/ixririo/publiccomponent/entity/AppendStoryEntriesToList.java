package com.ixririo.publiccomponent.entity;

/** A story to append to a playlist, with its place: the fields of UpdateStoryEntity. */
public class AppendStoryEntriesToList extends UpdateStoryEntity {
}
