package com.ixririo.publiccomponent.entity;

/** A story as the story services answer it. */
public class CategoryStoryResponseDTO extends StoryExpandDTO {
}
