// Stand-in for Forge's FMLJavaModLoadingContext: a plain version written from the mod's calls, for running the mod off the game.
// The host builds one (with its own mod bus, or a new one) and passes it to the @Mod class's constructor.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext() {
        this(IEventBus.create());
    }

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
