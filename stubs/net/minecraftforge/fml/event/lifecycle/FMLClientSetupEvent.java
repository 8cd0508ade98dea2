// Stand-in for Forge's FMLClientSetupEvent: a plain version written from the mod's calls, for running the mod off the game.
// enqueueWork runs the work at once, on the posting thread.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
