package com.ixririo.publiccomponent.entity;

/** A new story published into a news part, as EnterpriseSV.svc/CreateStory takes it: the fields of StoryCreateDTO. */
public class CreateStoryReqDTO extends StoryCreateDTO {
}
