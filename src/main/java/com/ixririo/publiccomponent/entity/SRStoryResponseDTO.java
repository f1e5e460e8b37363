package com.ixririo.publiccomponent.entity;

/** A story found by a search, as the server answers it. */
public class SRStoryResponseDTO extends CategoryStoryResponseDTO {
}
