package com.prisanex.model.kamaranak.ads;

/**
 * Where on a screen a banner is asked for. The screens ask for theirs in the content area.
 */
public enum AdPlacement {
	CONTENT
}
