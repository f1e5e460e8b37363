package com.ixririo.publiccomponent.entity;

/** A recommended story as the server answers it. */
public class RecommendStoryResponseDTO extends CategoryStoryResponseDTO {
}
