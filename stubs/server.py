#!/usr/bin/env python3
"""Stand-in for the formulary web service that the app calls (not the real service).

Answers on 127.0.0.1 only, computing every answer from data.json beside it, and serves each
document as a small PDF. Usage: server.py [PORT]  (0 or none: any free port); prints its base URL.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
DOCS = DATA["documents"]
BY_ID = {str(doc["id"]): doc for doc in DOCS}
TYPES = {"dm": "Drug Monograph", "di": "Drug Information", "rm": "Regimen Monograph",
         "cri": "Regimen Information", "smi": "Symptom Management", "scr": "Symptom Management",
         "app": "Appendix"}
FLAGS = {"dm": "dm", "mis": "di", "di": "di", "rm": "rm", "cri": "cri", "smi": "smi", "scr": "scr", "app": "app"}


def pdf(text):
    text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = ("BT /F1 18 Tf 72 720 Td (%s) Tj ET" % text).encode("latin-1", "replace")
    objects = [b"<< /Type /Catalog /Pages 2 0 R >>",
               b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
               b" /Resources << /Font << /F1 5 0 R >> >> >>",
               b"<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream),
               b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = b"%PDF-1.4\n", []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += b"".join(b"%010d 00000 n \n" % offset for offset in offsets)
    return out + b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, status, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def document(self, doc):
        return {"Document": {"DocumentId": doc["id"], "DocumentName": doc["name"],
                             "Description": doc["description"], "DocumentType": TYPES[doc["kind"]],
                             "PublishDate": "/Date(%d-0500)/" % doc["date"]},
                "Link": "http://127.0.0.1:%d/v1/docs/%d" % (self.server.server_port, doc["id"])}

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [part for part in url.path.split("/") if part]
        query = {key: values[0] for key, values in parse_qs(url.query, keep_blank_values=True).items()}
        kinds = {FLAGS[flag] for flag in FLAGS if query.get(flag) == "true"}
        skip, top = int(query.get("skip", 0)), int(query.get("top", len(DOCS)))
        if parts[:1] != ["v1"]:
            return self.send(404, {"Message": "not found"})
        route, arg = "/".join(parts[1:3]), parts[2] if len(parts) > 2 else None
        if route == "List/DrugNames":
            answer = []
            for drug in DATA["drugs"]:
                own = [doc for doc in DOCS if doc.get("drug") == drug["Name"] and doc["kind"] in kinds]
                if own:
                    answer.append({"Name": drug["Name"], "Id": own[0]["id"], "OtherNames": drug["OtherNames"]})
            return self.send(200, answer)
        if route == "List/DiseaseSites":
            return self.send(200, DATA["sites"])
        if route == "Search/DocumentType":
            keyword = query.get("keyword", "").lower()
            found = [doc for doc in DOCS if doc["kind"] in kinds
                     and (keyword in doc["name"].lower() or keyword in doc["description"].lower())]
        elif route == "Search/Category" and len(parts) > 3 and parts[3] == "DrugName":
            first = BY_ID.get(query.get("drug"))
            found = [doc for doc in DOCS if first and doc.get("drug") == first.get("drug") and doc["kind"] in kinds]
            found.sort(key=lambda doc: doc is not first)
        elif route == "Search/Category" and len(parts) > 3 and parts[3] == "DiseaseSite":
            site, subsite = query.get("site"), query.get("subsite", "null")
            found = [doc for doc in DOCS if doc["kind"] in kinds and str(doc.get("site")) == site
                     and (subsite == "null" or str(doc.get("subsite")) == subsite)]
        elif route.startswith("DocumentInfo/") and arg in BY_ID:
            return self.send(200, self.document(BY_ID[arg]))
        elif route.startswith("docs/") and arg in BY_ID:
            return self.send(200, pdf(BY_ID[arg]["name"]), "application/pdf")
        else:
            return self.send(404, {"Message": "not found"})
        self.send(200, [self.document(doc) for doc in found[skip:skip + top]])


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("http://127.0.0.1:%d/v1/" % server.server_port, flush=True)
    server.serve_forever()
