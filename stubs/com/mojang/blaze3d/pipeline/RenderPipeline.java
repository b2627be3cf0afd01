// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderPipeline (plain: a named pipeline).
package com.mojang.blaze3d.pipeline;

/** How something is drawn; here only its name. */
public record RenderPipeline(String name) { }
