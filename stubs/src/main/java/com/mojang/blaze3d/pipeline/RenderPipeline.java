// Stand-in for Mojang's RenderPipeline (not the real game): names a way of drawing; nothing is drawn here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
