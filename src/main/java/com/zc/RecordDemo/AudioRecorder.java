package com.zc.RecordDemo;

import android.media.MediaRecorder;
import android.util.Log;

import com.midedex.yuantong.utils.files.TaskRecordUtils;

import java.io.File;

/**
 * Records from the microphone with Android's MediaRecorder. A recording is written to a temporary
 * file in the task's recording folder; pauseRecording ends it, saveRecording names it
 * "<time>.mp3" in that folder (the name TaskRecordUtils stores), and stopRecording throws it away.
 * The temporary name does not end in ".mp3", so the folder scans delete what a killed recording
 * leaves behind.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final String TEMP_NAME = "recording.tmp";
    /** The largest value MediaRecorder.getMaxAmplitude returns. */
    private static final int MAX_AMPLITUDE = 32767;

    private MediaRecorder mediaRecorder;
    /** The folder of the task recorded last. */
    private File recordDir;
    private File tempFile;
    /** A recording was asked for and has not been paused or stopped. */
    private boolean isRecording = false;
    /** The recorder really started; false while isRecording means starting failed. */
    private boolean started = false;

    /**
     * Makes a fresh recorder ready for the next recording.
     */
    public void prepare() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
    }

    /**
     * Starts recording into the task's folder. A failure is not thrown: getVoiceLevel then
     * returns -1 while isRecording is true, which the caller reports.
     */
    public void startRecording(String taskNo) {
        prepare();
        recordDir = new File(TaskRecordUtils.GetTaskRecorderPath(taskNo));
        tempFile = new File(recordDir, TEMP_NAME);
        isRecording = true;
        try {
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(tempFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            started = true;
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            started = false;
        }
    }

    /**
     * Ends the recording and keeps its file for saveRecording.
     */
    public void pauseRecording() {
        endRecorder();
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void stopRecording() {
        endRecorder();
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    private void endRecorder() {
        if (started) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop fails when nothing was recorded; the file then holds no audio.
                Log.e(TAG, "stop", e);
            }
            mediaRecorder.reset();
        }
        started = false;
        isRecording = false;
    }

    /**
     * Moves the last recording to "<time>.mp3" in the task's folder.
     */
    public void saveRecording(String taskNo, String time) {
        if (tempFile == null || !tempFile.exists()) {
            return;
        }
        File target = new File(TaskRecordUtils.GetTaskRecorderPath(taskNo), time + ".mp3");
        if (!tempFile.renameTo(target)) {
            Log.e(TAG, "could not save " + target.getAbsolutePath());
        }
        tempFile = null;
    }

    public void release() {
        endRecorder();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Deletes what the last recording left in its folder without audio: its unsaved file and any
     * empty file.
     */
    public void removeEmptyFile() {
        if (recordDir == null) {
            return;
        }
        File[] files = recordDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(TEMP_NAME) || file.length() == 0) {
                    file.delete();
                }
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The loudness since the last call, from 0 to 100; 0 when not recording, -1 when a recording
     * was asked for but the recorder is not running.
     */
    public int getVoiceLevel() {
        if (!isRecording) {
            return 0;
        }
        if (!started) {
            return -1;
        }
        try {
            return Math.min(100, mediaRecorder.getMaxAmplitude() * 100 / MAX_AMPLITUDE);
        } catch (Exception e) {
            return -1;
        }
    }
}
