/*
 * Part of the stand-in for the app's web API server (see ApiServer): a member's photos. An uploaded
 * file is stored under "membersphotos/<name>" and served back at /images/membersphotos/<name>;
 * replies name a photo as "name,status". There are no staff here to review photos, so a new photo
 * is approved at once.
 */
package com.brilalio.desicrush.server;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.success;

class PhotoCommands
{
	static final String APPROVED = "Approved";

	static void register(ApiServer server)
	{
		// The file comes as the part "userfile" (UploadPhoto) or "imgname" (EditPhoto, MyProfileDetails;
		// EditPhoto also sends a text "imgname" holding the phone's path, which names nothing here).
		// type "primary" replaces the member's primary photo; any other type adds a photo of that type.
		server.add("upload_photos", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			String part = request.files.containsKey("userfile") ? "userfile" : "imgname";
			byte[] file = request.files.get(part);
			if (file == null || !isImage(file))
			{
				throw new ApiServer.RequestError("Please upload a JPEG, PNG or GIF photo");
			}
			String name = fileName(request.fileNames.get(part));
			if (name.equals("") || store.files.containsKey("membersphotos/" + name))
			{
				name = member.id + "_" + store.newId() + "_" + name;
			}
			String type = request.get("type").equals("") ? "public" : request.get("type");
			if (type.equals("primary") && member.primaryPhoto() != null)
			{
				store.files.remove("membersphotos/" + member.primaryPhoto().name);
				member.photos.remove(member.primaryPhoto());
			}
			Store.Photo photo = new Store.Photo(name, APPROVED, type);
			member.photos.add(photo);
			store.files.put("membersphotos/" + name, file);
			return success("imagename", name + "," + photo.status, "message", "Photo uploaded successfully");
		});
		// imgname is the photo's name or its URL; the current primary photo becomes public.
		server.add("makeprimary", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			Store.Photo photo = photo(member, request.get("imgname"));
			if (photo == null)
			{
				return failure("No such photo");
			}
			if (member.primaryPhoto() != null)
			{
				member.primaryPhoto().type = "public";
			}
			photo.type = "primary";
			return success("imagename", photo.name + "," + photo.status, "message", "Primary image updated successfully.");
		});
		// A member keeps at least one photo.
		server.add("delete_photo", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			Store.Photo photo = photo(member, request.get("imgname"));
			if (photo == null)
			{
				return failure("No such photo");
			}
			if (member.photos.size() == 1)
			{
				return failure("You can't delete your only photo. Add another photo first.");
			}
			member.photos.remove(photo);
			store.files.remove("membersphotos/" + photo.name);
			return success("imagename", photo.name + "," + photo.status, "message", "Image deleted successfully.");
		});
	}

	/** The member's photo named by the last path segment of imgname; null when there is none. */
	private static Store.Photo photo(Store.Member member, String imgname)
	{
		for (Store.Photo photo : member == null ? new Store.Photo[0] : member.photos.toArray(new Store.Photo[0]))
		{
			if (photo.name.equals(fileName(imgname)))
			{
				return photo;
			}
		}
		return null;
	}

	private static String fileName(String path)
	{
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	/** JPEG, PNG or GIF, by the file's first bytes. */
	private static boolean isImage(byte[] file)
	{
		return file.length > 3 && ((file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8
				|| (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G'
				|| file[0] == 'G' && file[1] == 'I' && file[2] == 'F');
	}
}
