package com.rennovio.domain.trunkutilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.metasys.ui.component.rapidarchive.TrunkUtilityConnection;

/**
 * The configuration (CAF) of several controllers, read from or written to an archive (by name)
 * or, online, through a trunk connection.
 */
public class CafModel {

	private static final Logger logger = Logger.getLogger(CafModel.class);

	private String archive;
	private List<CafObjectsModel> cafObjectsModel;
	private TrunkUtilityConnection connection;

	public CafModel(String archive, List<CafObjectsModel> cafObjectsModel) {
		this.archive = archive;
		this.cafObjectsModel = cafObjectsModel == null ? null : new ArrayList<CafObjectsModel>(cafObjectsModel);
	}

	public String getArchive() { return archive; }

	/** @return the controllers' configurations; null before anything was decoded into an empty model */
	public List<CafObjectsModel> getCafObjectsModel() { return cafObjectsModel; }
	public TrunkUtilityConnection getConnection() { return connection; }
	public void setConnection(TrunkUtilityConnection connection) { this.connection = connection; }

	public byte[] encode() {
		MmsCodec.Out out = new MmsCodec.Out().writeString(archive);
		TrunkConnectionCodec.encode(out, connection);
		List<CafObjectsModel> models = cafObjectsModel == null ? new ArrayList<CafObjectsModel>() : cafObjectsModel;
		out.writeInt(models.size());
		for (CafObjectsModel m : models) {
			m.encode(out);
		}
		return out.toByteArray();
	}

	/**
	 * Replaces this model's content by the one in the bytes. Bytes that do not decode are logged
	 * and leave the model as it was.
	 */
	public void decode(byte[] data) {
		try {
			MmsCodec.In in = new MmsCodec.In(data);
			String a = in.readString();
			TrunkUtilityConnection c = TrunkConnectionCodec.decode(in);
			int n = in.readInt();
			List<CafObjectsModel> models = new ArrayList<CafObjectsModel>(n);
			for (int k = 0; k < n; k++) {
				models.add(CafObjectsModel.decode(in));
			}
			archive = a;
			connection = c;
			cafObjectsModel = models;
		} catch (BACnetException e) {
			logger.error("Failed to decode a CAF model", e);
		}
	}
}
