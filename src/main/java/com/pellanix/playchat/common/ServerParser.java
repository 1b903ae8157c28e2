/*
 * Downloads and uploads file contents through one of three storage back ends, chosen by matching
 * the file server's type against each constant's type. download and upload look up the constant
 * and call its transfer method. Every download writes into the temporary input file and then moves
 * it onto the output path; on any failure it deletes the input and rethrows, so the output path is
 * written only by that final move. MetaHelper.loadFile relies on this when it treats an existing
 * output file as complete.
 */
package com.pellanix.playchat.common;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.FileUploadInfo;
import net.sylania.memberplay.model.fileserver.AwsS3Server;
import net.sylania.memberplay.model.fileserver.DropboxFileServer;
import net.sylania.memberplay.model.fileserver.FileServer;
import net.sylania.memberplay.model.fileserver.FileServerHelper;
import net.sylania.memberplay.model.fileserver.GoogleCloudFileServer;
import net.sylania.streamprotocol.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public enum ServerParser {
	DROPBOX(FileServerHelper.Type.DROPBOX) {
		@Override
		void downloadInner(FileServer fs, FileInfo.Meta meta, File input, File output) throws Exception {
			DropboxFileServer fileServer = (DropboxFileServer) fs;
			Logger.log("server:" + fileServer);
			DbxRequestConfig config = new DbxRequestConfig("roleplay", "ko_KR");
			try {
				DbxClientV2 client = new DbxClientV2(config, fileServer.accessToken);
				Logger.log("download start!");
				// try-with-resources closes the stream before the move, so the file is fully
				// written when it is moved.
				try (FileOutputStream fo = new FileOutputStream(input)) {
					client.files
							.downloadBuilder("/" + meta.getName())
							.run(fo);
				}
				Logger.log("download end move start!");

				FileUtils.moveFile(input, output);
				Logger.log("download end move end!");
			} catch (Exception e) {
				Logger.log("exception:" + e);
				e.printStackTrace();
				if (input.exists()) {
					input.delete();
				}
				throw e;
			}
		}

		@Override
		void uploadInner(FileUploadInfo fileUploadInfo, File file) throws Exception {
			DropboxFileServer fileServer = (DropboxFileServer) fileUploadInfo.fileServer;
			DbxRequestConfig config = new DbxRequestConfig("android/situations", "ko_KR");
			DbxClientV2 client = new DbxClientV2(config, fileServer.accessToken);
			try (FileInputStream in = new FileInputStream(file)) {
				client.files.uploadBuilder("/" + fileUploadInfo.meta.getName())
						.run(in);
			}
		}
	}, GOOGLE_CLOUD(FileServerHelper.Type.GOOGLE_CLOUD) {
		@Override
		void downloadInner(FileServer fs, FileInfo.Meta meta, File input, File output) throws Exception {
			GoogleCloudFileServer fileServer = (GoogleCloudFileServer) fs;

			try {
				// Two requests: the object's metadata JSON supplies a mediaLink, which is then
				// fetched with the same Authorization header straight into the input file.
				String mediaLink = new JSONObject(HttpRequest.get("https://www.googleapis.com/storage/v1/b/"
						 + fileServer.bucketName
						+ "/o/"
						+ meta.getName())
						.header("Authorization", fileServer.authorization)
						.body())
						.getString("mediaLink");
				HttpRequest.get(mediaLink)
						.header("Authorization", fileServer.authorization)
						.receive(input);

				FileUtils.moveFile(input, output);
			} catch (Exception e) {
				Logger.error(e);
				if (input.exists()) {
					input.delete();
				}
				throw e;
			}
		}

		@Override
		void uploadInner(FileUploadInfo fileUploadInfo, File file) throws Exception {
			GoogleCloudFileServer fileServer = (GoogleCloudFileServer) fileUploadInfo.fileServer;
			Map<String, String> params =  new HashMap<>();
			params.put("uploadType", "media");
			params.put("name", fileUploadInfo.meta.getName());
			// Sends the raw file with uploadType=media and the object name as encoded query
			// parameters. The response body is only logged and not checked.
			String body = HttpRequest.post("https://www.googleapis.com/upload/storage/v1/b/"
					+ fileServer.bucketName
					+ "/o", params, true)
					.header("Authorization", fileServer.authorization)
					.send(file)
					.body();
			Logger.log("body:" + body);
		}
	}, AWS_S3(FileServerHelper.Type.AWS_S3) {
		@Override
		void downloadInner(FileServer fs, FileInfo.Meta meta, File input, File output) throws Exception {
			AwsS3Server fileServer = (AwsS3Server) fs;
			BasicAWSCredentials credentials = new BasicAWSCredentials(fileServer.accessKey, fileServer.secretKey);
			AmazonS3 s3Client = new AmazonS3Client(credentials);
			// S3 keys come from FileServerHelper.getPathName rather than the bare name the other
			// two back ends use, so upload and download must build the key the same way.
			String pathName = FileServerHelper.getPathName(meta);

			GetObjectRequest getObjectRequest = new GetObjectRequest(fileServer.bucket, pathName);
			try {
				s3Client.getObject(getObjectRequest, input);
				FileUtils.moveFile(input, output);
			} catch (Exception e) {
				Logger.error(e);
				if (input.exists()) {
					input.delete();
				}
				throw e;
			}
		}

		@Override
		void uploadInner(FileUploadInfo fileUploadInfo, File file) throws Exception {
			AwsS3Server fileServer = (AwsS3Server) fileUploadInfo.fileServer;
			BasicAWSCredentials credentials = new BasicAWSCredentials(fileServer.accessKey, fileServer.secretKey);
			AmazonS3 s3Client = new AmazonS3Client(credentials);
			String pathName = FileServerHelper.getPathName(fileUploadInfo.meta);
			PutObjectRequest putObjectRequest = new PutObjectRequest(fileServer.bucket, pathName, file);
			// Objects are stored readable by authenticated users only.
			putObjectRequest.setCannedAcl(CannedAccessControlList.AuthenticatedRead);
			s3Client.putObject(putObjectRequest);
		}
	};
	
	ServerParser(FileServerHelper.Type type) {
		this.type = type;
	}
	
	private final FileServerHelper.Type type;
	
	/**
	 * Linear scan over the constants; returns null for a type that no constant declares.
	 */
	private static ServerParser get(FileServerHelper.Type type) {
		for (ServerParser p : values())
			if (p.type == type)
				return p;
		
		return null;
	}
	
	abstract void downloadInner(FileServer fileServer, FileInfo.Meta meta, File input, File output) throws Exception;
	abstract void uploadInner(FileUploadInfo fileUploadInfo, File file) throws Exception;
	
	public static void download(FileServer fileServer, FileInfo.Meta meta, File input, File output) throws Exception {
		get(fileServer.type).downloadInner(fileServer, meta, input, output);
	}

	public static void upload(FileUploadInfo fileUploadInfo, File file) throws Exception {
		get(fileUploadInfo.fileServer.type).uploadInner(fileUploadInfo, file);
	}

}
