package com.obbetia.dcling.mediaserver.httpserver;

import fi.iki.elonen.NanoHTTPD;

/**
 * The media server's HTTP server. Every request is answered by the DlanRequestHandler.
 */
public class SkyNanoHTTPDServer extends NanoHTTPD {

	private DlanRequestHandler handler;

	public SkyNanoHTTPDServer(int port, DlanRequestHandler handler) {
		super(port);
		this.handler = handler;
	}

	@Override
	public Response serve(IHTTPSession session) {
		return handler.handle(session);
	}
}
