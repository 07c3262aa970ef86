// Stands in for the free-book point service (point.service.example): v1 /Services.asmx/GetPoint (idService 67) and
// v2 /V2/PointService.asmx/ GetPoint, InsertUUID, UpdatePoint (idService 1023), keeping each device's Point1 per idService.
package stubs.server;

import static stubs.server.StubServer.esc;
import static stubs.server.StubServer.intParam;
import static stubs.server.StubServer.string;
import static stubs.server.StubServer.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Points are kept per idService, and a missing or bad idService counts as 0. InsertUUID starts a
 * uuid at 0 only once; UpdatePoint overwrites its value.
 */
final class PointService {
	static final Map<Integer, Map<String, Integer>> POINTS = new ConcurrentHashMap<>();

	static Map<String, Integer> points(int idService) {
		return POINTS.computeIfAbsent(idService, k -> new ConcurrentHashMap<>());
	}

	static byte[] answer(String path, Map<String, String> p) {
		Map<String, Integer> points = points(intParam(p, "idService", 0));
		String uuid = p.getOrDefault("uuid", "");
		switch (path) {
		case "/Services.asmx/GetPoint":
		case "/V2/PointService.asmx/GetPoint":
			Integer n = points.get(uuid);
			return xml("<Points>" + (n == null ? "" : "<Point><UUID>" + esc(uuid) + "</UUID><Point1>" + n + "</Point1></Point>") + "</Points>");
		case "/V2/PointService.asmx/InsertUUID":
			return string(points.putIfAbsent(uuid, 0) == null ? "Insert successfully" : "UUID already exists");
		case "/V2/PointService.asmx/UpdatePoint":
			points.put(uuid, intParam(p, "point1", 0));
			return string("Update successfully");
		default:
			return null;
		}
	}
}
