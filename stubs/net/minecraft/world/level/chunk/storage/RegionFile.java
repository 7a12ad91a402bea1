// Stand-in for Minecraft's RegionFile, not part of the mod: a write appends the chunk's bytes.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.world.level.ChunkPos;

public class RegionFile {
    private final Path path;

    public RegionFile(Path path, Path externalFileDir, boolean sync) {
        this.path = path;
    }

    /**
     * Appends raw bytes, unlike Minecraft's, which writes compressed chunks into header-indexed
     * sectors.
     */
    public void write(ChunkPos pos, ByteBuffer data) throws IOException {
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
            channel.write(data);
        }
        System.out.println("RegionFile write " + pos + " to " + path.getFileName());
    }
}
