package com.lanveria.entity.statistics;

/**
 * Uploads one of the engine's crash dumps: the same zip and multipart upload as UploadLogFile,
 * with the same Lua parameters.
 */
public class UploadDumpFile extends UploadLogFile {
}
