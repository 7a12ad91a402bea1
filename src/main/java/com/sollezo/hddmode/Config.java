/*
 * Declares the mod's COMMON configuration on one shared ForgeConfigSpec builder: each static field
 * initialiser registers one key, in source order, and keeps the handle used later to read its
 * value. Keys prefixed with local. and remote. are dotted paths, so they land in separate local
 * and remote tables of the TOML file. SPEC is built last from the same builder and is the object
 * HDDMode registers under hddmode-config.toml. serverAggressiveMinMemoryBytes turns the gigabyte
 * setting into the byte count that HDDModeState compares with the JVM heap limit.
 */
package com.sollezo.hddmode;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Both enum keys default to AUTO, and Forge checks any value read from the file against the
     * constants of the enum.
     */
    public static final ForgeConfigSpec.EnumValue<HardwareType> STORAGE_TYPE = BUILDER
            .comment(
                    "手动覆盖硬件检测结果（storage_type）。",
                    "取值：AUTO / HDD / SSD / NVME。AUTO = 启动时自动检测。",
                    "推荐：机械硬盘选 HDD，SATA 固态选 SSD，NVMe 选 NVME（NVMe 下模组将被禁用或静默）。"
            )
            .defineEnum("storage_type", HardwareType.AUTO);

    public static final ForgeConfigSpec.EnumValue<ForceMode> FORCE_MODE = BUILDER
            .comment(
                    "强制本地策略模式（force_mode），覆盖硬件检测推荐。",
                    "取值：AUTO / CONSERVATIVE / AGGRESSIVE。AUTO = 遵循硬件检测。",
                    "服务器策略不受此项影响（始终尝试激进模式，需内存校验）。"
            )
            .defineEnum("force_mode", ForceMode.AUTO);

    /**
     * The boolean switches for the local and remote features all default to true, so a fresh file
     * turns every feature on.
     */
    public static final ForgeConfigSpec.BooleanValue LOCAL_ASYNC_SAVE = BUILDER
            .comment("本地策略：异步世界保存。拦截 RegionFile 写入，移至后台 hdd-io-worker 线程。")
            .define("local.enable_async_save", true);

    public static final ForgeConfigSpec.BooleanValue LOCAL_WRITE_MERGE = BUILDER
            .comment("本地策略：写入合并（缓冲池）。合并合并窗口内同一区块的多次小修改为一次磁盘写入。")
            .define("local.enable_write_merge", true);

    public static final ForgeConfigSpec.BooleanValue LOCAL_AUTO_SAVE_ASYNC = BUILDER
            .comment("本地策略：自动保存防卡顿。拦截 ServerLevel.save 定时任务并转为异步。")
            .define("local.enable_auto_save_async", true);

    public static final ForgeConfigSpec.BooleanValue LOCAL_ROLLBACK_PROTECTION = BUILDER
            .comment(
                    "本地策略（仅激进模式）：存档回滚保护。写入前创建临时备份，防止崩溃导致存档损坏。"
            )
            .define("local.enable_rollback_protection", true);

    /**
     * Each size or window key has a default and an inclusive minimum and maximum; for example, the
     * conservative buffer defaults to 8192 bytes and must stay between 1024 and 1048576, while the
     * aggressive buffer defaults to 65536.
     */
    public static final ForgeConfigSpec.IntValue LOCAL_CONSERVATIVE_BUFFER_SIZE = BUILDER
            .comment("保守模式缓冲区大小（字节）。")
            .defineInRange("local.conservative_buffer_size", 8192, 1024, 1048576);

    public static final ForgeConfigSpec.IntValue LOCAL_CONSERVATIVE_MERGE_WINDOW_MS = BUILDER
            .comment("保守模式写入合并窗口时间（毫秒）。")
            .defineInRange("local.conservative_merge_window_ms", 500, 0, 60000);

    public static final ForgeConfigSpec.IntValue LOCAL_AGGRESSIVE_BUFFER_SIZE = BUILDER
            .comment("激进模式缓冲区大小（字节）。")
            .defineInRange("local.aggressive_buffer_size", 65536, 1024, 8388608);

    public static final ForgeConfigSpec.IntValue LOCAL_AGGRESSIVE_MERGE_WINDOW_MS = BUILDER
            .comment("激进模式写入合并窗口时间（毫秒）。")
            .defineInRange("local.aggressive_merge_window_ms", 1000, 0, 120000);

    public static final ForgeConfigSpec.BooleanValue REMOTE_CACHE_BOOST = BUILDER
            .comment("服务器策略：Bobby / 遥远地平线（Distant Horizons）区块缓存文件读写缓冲区增强。")
            .define("remote.enable_cache_boost", true);

    /**
     * The remote cache buffer defaults to 262144 bytes and accepts values from 8192 up to 8388608.
     */
    public static final ForgeConfigSpec.IntValue REMOTE_CACHE_BUFFER_SIZE = BUILDER
            .comment("服务器策略：区块缓存文件读写缓冲区大小（字节）。")
            .defineInRange("remote.cache_buffer_size", 262144, 8192, 8388608);

    public static final ForgeConfigSpec.BooleanValue REMOTE_MINIMAP_ASYNC = BUILDER
            .comment("服务器策略：小地图（JourneyMap / Xaero）元数据异步批量写入。")
            .define("remote.enable_minimap_async", true);

    public static final ForgeConfigSpec.BooleanValue REMOTE_RESOURCE_STREAMING = BUILDER
            .comment("服务器策略：资源包 / 音效流异步解压，防止加载新音效卡顿。")
            .define("remote.enable_resource_streaming", true);

    public static final ForgeConfigSpec.IntValue REMOTE_AGGRESSIVE_MIN_MEMORY_GB = BUILDER
            .comment("服务器激进模式前置校验：JVM 最大内存低于该值（GB）时自动回退保守模式。")
            .defineInRange("remote.aggressive_min_memory_gb", 6, 1, 64);

    /**
     * Static initialisers run from top to bottom, so this build must stay below every define call;
     * a key declared after this line would not be part of SPEC.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    /**
     * The int setting is widened to long by the first 1024L factor, so even the maximum of 64
     * gives 68719476736 without int overflow; the default of 6 gives 6442450944 bytes.
     */
    public static long serverAggressiveMinMemoryBytes() {
        return REMOTE_AGGRESSIVE_MIN_MEMORY_GB.get() * 1024L * 1024L * 1024L;
    }
}
