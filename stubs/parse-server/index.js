// Local Parse server for the app's cloud sync (stand-in for the Parse cloud that no longer exists):
// parse-server on this machine's PostgreSQL, with the app id and client key of the app's manifest.
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@localhost:5432/parse',
  appId: 'ahadith',
  clientKey: 'ahadith-client',
  masterKey: 'ahadith-master',
  port: 1337,
  mountPath: '/parse',
  serverURL: 'http://localhost:1337/parse',
  // the app's first save creates the class "Ahadith"
  allowClientClassCreation: true,
});
