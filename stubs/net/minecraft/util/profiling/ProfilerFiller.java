// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (a type only; nothing is profiled).
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in records nothing. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() { };
}
